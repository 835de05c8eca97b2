package org.cyvirix.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/** Decodes an image off the main thread, its longer side at most size pixels. */
public class AsyncBitmapCrop {

    public static void crop(final Context context, final Uri uri, final int size, final OnBitmapCropListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapUtil.decodeUri(context, uri, size);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBitmapCropFinish(bitmap);
                    }
                });
            }
        }).start();
    }
}
