/*
 * AsyncGPUFilter calls postFiltered on the main thread with a new bitmap.
 */
package org.cyvirix.lib.filter.listener;

import android.graphics.Bitmap;

/** Receives the output of an asynchronous filter. */
public interface OnPostFilteredListener {
    void postFiltered(Bitmap output);
}
