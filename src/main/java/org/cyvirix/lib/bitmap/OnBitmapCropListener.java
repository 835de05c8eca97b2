/*
 * Callback through which AsyncBitmapCrop reports its single decoded image.
 */
package org.cyvirix.lib.bitmap;

import android.graphics.Bitmap;

public interface OnBitmapCropListener {
    /** The decoded image, or null when it could not be read. Called on the main thread. */
    void onBitmapCropFinish(Bitmap bitmap);
}
