/*
 * cropAll calls onStart on the caller's thread, decodes the URIs in order on a new thread, then
 * posts the outcome to the main thread.
 */
package com.miribex.screenlocker.util.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.cyvirix.lib.bitmap.BitmapUtil;

/**
 * Decodes several images off the main thread, each with its longer side at most size pixels. The
 * callback runs on the main thread; one unreadable image (or none given) fails the whole set.
 * Not CollageLoader: the maker sizes its crops by the longer side (calcCropSize), the
 * collage by the shorter.
 */
public class MultiImageCropper {

    public interface CropCallback {
        void onStart();

        void onCropped(List<Bitmap> bitmapList);

        void onCropFailed();
    }

    public static void cropAll(final Context context, final List<Uri> uris, final int size, final CropCallback callback) {
        // Bound to the main looper, so results reach the main thread whichever thread called
        // cropAll.
        final Handler handler = new Handler(Looper.getMainLooper());
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> bitmaps = new ArrayList<>();
                for (Uri uri : uris) {
                    Bitmap bitmap = BitmapUtil.decodeUri(context, uri, size);
                    // At the first failure the decoded bitmaps are recycled and dropped and the
                    // remaining URIs are skipped, so an empty list means failure.
                    if (bitmap == null) {
                        for (Bitmap b : bitmaps) {
                            b.recycle();
                        }
                        bitmaps.clear();
                        break;
                    }
                    bitmaps.add(bitmap);
                }
                // The worker no longer touches the list once posted; on success the callback owns
                // the bitmaps.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty URI list also lands here, since nothing was decoded.
                        if (bitmaps.isEmpty()) {
                            callback.onCropFailed();
                        } else {
                            callback.onCropped(bitmaps);
                        }
                    }
                });
            }
        }).start();
    }
}
