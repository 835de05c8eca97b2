/*
 * Wraps one uri in a single-element list for MultiImageCropper.cropAll and maps its callback onto
 * the one-bitmap OnBitmapCropListener. Success passes the first bitmap and failure passes null.
 */
package org.cyvirix.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.miribex.screenlocker.util.crop.MultiImageCropper;

import java.util.Collections;
import java.util.List;

/**
 * Decodes an image off the main thread, its longer side at most size pixels: a set of one for
 * MultiImageCropper.
 */
public class AsyncBitmapCrop {

    public static void crop(final Context context, final Uri uri, final int size, final OnBitmapCropListener listener) {
        MultiImageCropper.cropAll(context, Collections.singletonList(uri), size, new MultiImageCropper.CropCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCropped(List<Bitmap> bitmapList) {
                // The list was built from one uri, so index 0 is the only result.
                listener.onBitmapCropFinish(bitmapList.get(0));
            }

            @Override
            public void onCropFailed() {
                // Failure reaches the listener as a null bitmap, not through a separate call.
                listener.onBitmapCropFinish(null);
            }
        });
    }
}
