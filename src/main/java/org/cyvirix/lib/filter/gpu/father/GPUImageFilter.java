/*
 * Holds the ColorMatrix that AsyncGpuFliterUtil.filter draws through. The reference is kept as
 * given, so later changes to that ColorMatrix change this filter too.
 */
package org.cyvirix.lib.filter.gpu.father;

import android.graphics.ColorMatrix;

/**
 * A filter. The GPU renderer of the original library is missing on this host: this one is a plain
 * CPU colour filter, a ColorMatrix applied through a Canvas (AsyncGpuFliterUtil.filter).
 */
public class GPUImageFilter {
    private final ColorMatrix colorMatrix;

    public GPUImageFilter(ColorMatrix colorMatrix) {
        this.colorMatrix = colorMatrix;
    }

    public ColorMatrix getColorMatrix() {
        return colorMatrix;
    }
}
