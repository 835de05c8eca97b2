/*
 * Holds one cell's polygon and file paths and turns them into geometry and bitmaps for the view
 * that shows the cell. getLayoutRect gives the cell's box and getPath its outline relative to that
 * box, both built from the same points times the same scale. The get*Bitmap methods decode a new
 * bitmap on every call. The corner, frame and shadow answers are fixed.
 */
package com.miribex.screenlocker.model.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import org.cyvirix.lib.bitmap.BitmapUtil;

import java.util.List;

/**
 * One cell of a collage: its corner points in pixels, its number, and the files of its mask,
 * hint, foreground and picture. Relative paths are assets (bundled styles, number hints),
 * absolute paths files (downloaded styles).
 */
public class CollageCell {
    private List<LibCollagePoint> points;
    private int cornerRadius, innerWidth, outerWidth;
    private int number;
    private String maskPath, foregroundPath, backgroundPath, hintPath;

    public CollageCell(List<LibCollagePoint> points, int cornerRadius, int innerWidth, int outerWidth) {
        this.points = points;
        this.cornerRadius = cornerRadius;
        this.innerWidth = innerWidth;
        this.outerWidth = outerWidth;
    }

    /** The bounding box of the points, times scale. */
    public Rect getLayoutRect(float scale) {
        // Stays null for an empty point list, so a cell without points has no layout rect.
        Rect rect = null;
        for (LibCollagePoint p : points) {
            Point pt = p.getPoint();
            // Each point is truncated to int before the union. Points (0,0), (200,100) and (0,100)
            // at scale 0.5 give Rect(0,0,100,50), because union moves right and bottom onto the
            // farthest point.
            int x = (int) (pt.x * scale), y = (int) (pt.y * scale);
            if (rect == null) {
                rect = new Rect(x, y, x, y);
            } else {
                rect.union(x, y);
            }
        }
        return rect;
    }

    /**
     * The outline, times scale, relative to the cell view at (left, top). The points are already
     * pixels of the laid-out collage, so scaleX and scaleY are not applied.
     */
    public Path getPath(float scaleX, float scaleY, int left, int top, float scale) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point pt = points.get(i).getPoint();
            // Subtracting left and top moves the path into the cell view's own coordinates.
            // Passing getLayoutRect(scale)'s left and top puts the box's corner at (0,0).
            float x = pt.x * scale - left, y = pt.y * scale - top;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        // close joins the last point back to the first, so the point list need not repeat its
        // start.
        path.close();
        return path;
    }

    private Bitmap load(Context context, String path) {
        if (path == null) {
            return null;
        }
        // A leading slash is the only test: "/sdcard/x/m.png" is read as a file and "mask/m.png"
        // as an asset.
        if (path.startsWith("/")) {
            return BitmapUtil.decodeFile(context, path);
        }
        return BitmapUtil.decodeAsset(context.getResources(), path);
    }

    public Bitmap getMaskBitmap(Context context) {
        return load(context, maskPath);
    }

    public Bitmap getHintBitmap(Context context) {
        return load(context, hintPath);
    }

    public Bitmap getForegroundBitmap(Context context) {
        return load(context, foregroundPath);
    }

    public String getMaskSource() {
        return maskPath;
    }

    /** The cell's own picture (the config's Background). */
    public String getImagePath() {
        return backgroundPath;
    }

    public boolean isCanCorner() {
        return true;
    }

    public boolean isShowFrame() {
        return false;
    }

    public boolean isShadowEnabled() {
        return false;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public void setForegroundPath(String foregroundPath) {
        this.foregroundPath = foregroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public void setHintPath(String hintPath) {
        this.hintPath = hintPath;
    }

    public void setInnerWidth(int innerWidth) {
        this.innerWidth = innerWidth;
    }

    public void setOuterWidth(int outerWidth) {
        this.outerWidth = outerWidth;
    }
}
