/*
 * A mutable wrapper around one Point: getPoint returns null until setPoint is called, and after
 * that the same object that was passed in.
 */
package com.miribex.screenlocker.model.collage;

import android.graphics.Point;

/**
 * One corner of a collage cell, in pixels.
 */
public class LibCollagePoint {
    private Point point;

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }
}
