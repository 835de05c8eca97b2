/*
 * A single-method callback, so it can be given as a lambda or an anonymous class.
 */
package org.cyvirix.lib.bitmap;

import android.graphics.Bitmap;

/** Receives a decoded bitmap, or null when it could not be decoded. */
public interface OnBitmapLoadListener {
    void onBitmapLoaded(Bitmap bitmap);
}
