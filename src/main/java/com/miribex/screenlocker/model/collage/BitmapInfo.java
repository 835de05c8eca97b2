/*
 * A mutable holder with setters only, which LibMaskImageViewTouch keeps per item through
 * setBitmapInfo. The fields start as null, 0 and false.
 */
package com.miribex.screenlocker.model.collage;

import android.net.Uri;

/**
 * What a collage item shows: the picture's URI, its state and whether the user changed it.
 */
public class BitmapInfo {
    private Uri uri;
    private int state;
    private boolean modified;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
