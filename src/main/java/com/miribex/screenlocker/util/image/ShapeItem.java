/*
 * Pairs fixed geometry with lazy image decoding through LockerConfig.decodeImage; photo and mask
 * are cached in fields, the frame never is.
 */
package com.miribex.screenlocker.util.image;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.miribex.screenlocker.model.LockerConfig;

/**
 * One photo shape of a theme: its place (design pixels), its frame's place, and its default photo,
 * mask and frame images. Photo and mask are decoded on first use and again once recycled; each
 * frame call decodes a new bitmap that the caller owns (a render recycles the one it draws while the
 * frame view keeps its own).
 */
public class ShapeItem {
    private final LockerConfig config;
    private final Rect rect;
    private final Rect frameRect;
    private final String photoName;
    private final String maskName;
    private final String frameName;
    private Bitmap photoBitmap;
    private Bitmap maskBitmap;

    /**
     * The rects are kept, not copied, so changing them changes the shape.
     */
    public ShapeItem(LockerConfig config, Rect rect, Rect frameRect, String photoName, String maskName, String frameName) {
        this.config = config;
        this.rect = rect;
        this.frameRect = frameRect;
        this.photoName = photoName;
        this.maskName = maskName;
        this.frameName = frameName;
    }

    public Rect getRect() {
        return rect;
    }

    public Rect getFrameRect() {
        return frameRect;
    }

    /** The shape's size at the given scale, at the origin. */
    public Rect getMaxRect(float scale) {
        // Rounds half up: a 101 by 60 shape at scale 0.5 gives 51 by 30.
        return new Rect(0, 0, (int) (rect.width() * scale + 0.5f), (int) (rect.height() * scale + 0.5f));
    }

    public Bitmap getPhotoBitmap() {
        // A bitmap recycled elsewhere is decoded again instead of handed out recycled.
        if (photoBitmap == null || photoBitmap.isRecycled()) {
            photoBitmap = config.decodeImage(photoName);
        }
        return photoBitmap;
    }

    public Bitmap getMaskBitmap() {
        if (maskBitmap == null || maskBitmap.isRecycled()) {
            maskBitmap = config.decodeImage(maskName);
        }
        return maskBitmap;
    }

    public Bitmap getFrameBitmap() {
        // No field keeps it, so each caller can recycle its own bitmap without touching another's.
        return config.decodeImage(frameName);
    }
}
