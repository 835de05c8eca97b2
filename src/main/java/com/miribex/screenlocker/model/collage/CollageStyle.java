/*
 * A layout holder filled through setters; only the cells, width, height, base size and frame width
 * can be read back. Width and base size both return outerScaleX and height returns outerScaleY, so
 * a layout set to 720 by 1280 reports 720, 1280 and a base size of 720. frameWidth has no setter
 * and so reads 0.
 */
package com.miribex.screenlocker.model.collage;

import org.cyvirix.lib.resource.WBRes;

import java.util.List;

/**
 * A collage layout: its cells and its own size (the config's width and height, which also serve
 * as the base size the cells were designed on), with spacing, padding and corner values.
 */
public class CollageStyle {
    private String name;
    private String rootPath;
    private List<CollageCell> cells;
    private int horizontalSpacing, verticalSpacing, outerPadding, cornerRadius, frameWidth;
    private int outerScaleX, outerScaleY;
    private WBRes.LocationType locationType;

    /**
     * Returns the list as it was set, not a copy, and null before setCells.
     */
    public List<CollageCell> getCells() {
        return cells;
    }

    public void setCells(List<CollageCell> cells) {
        this.cells = cells;
    }

    public int getWidth() {
        return outerScaleX;
    }

    public int getHeight() {
        return outerScaleY;
    }

    public int getBaseSize() {
        return outerScaleX;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public void setOuterScaleX(int outerScaleX) {
        this.outerScaleX = outerScaleX;
    }

    public void setOuterScaleY(int outerScaleY) {
        this.outerScaleY = outerScaleY;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public void setOuterPadding(int outerPadding) {
        this.outerPadding = outerPadding;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setLocationType(WBRes.LocationType locationType) {
        this.locationType = locationType;
    }
}
