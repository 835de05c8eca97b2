package org.cyvirix.lib.b;

import android.graphics.Bitmap;

/** Receives a decoded bitmap, or null when it could not be decoded. */
public interface e {
    void a(Bitmap bitmap);
}
