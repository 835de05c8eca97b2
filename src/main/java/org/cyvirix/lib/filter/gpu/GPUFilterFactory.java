/*
 * Maps each GPUFilterType to a ColorMatrix and wraps it in a new GPUImageFilter. NOFILTER and any
 * unlisted type keep the identity matrix, so filtering with them copies the image unchanged.
 */
package org.cyvirix.lib.filter.gpu;

import android.content.Context;
import android.graphics.ColorMatrix;

import org.cyvirix.lib.filter.gpu.father.GPUImageFilter;

/**
 * Creates the filter of a type. The GPU renderer of the original library is missing on this host:
 * the filters are plain CPU colour filters (android.graphics.ColorMatrix).
 */
public class GPUFilterFactory {

    public static GPUImageFilter createFilterForType(Context context, GPUFilterType type) {
        ColorMatrix matrix = new ColorMatrix();
        switch (type) {
            case GRAY:
                matrix.setSaturation(0);
                break;
            case SEPIA:
                // Sepia turns the image grey first, then scales each channel; a grey of 200
                // becomes red 200, green 180, blue 140.
                matrix.setSaturation(0);
                ColorMatrix tint = new ColorMatrix();
                tint.setScale(1f, 0.9f, 0.7f, 1f);
                matrix.postConcat(tint);
                break;
            case WARM:
                // Scales red up and blue down; a red of 240 times 1.2 is 288, which the colour
                // filter clamps to 255.
                matrix.setScale(1.2f, 1f, 0.75f, 1f);
                break;
            case COOL:
                matrix.setScale(0.75f, 1f, 1.2f, 1f);
                break;
            case INVERT:
                // Each colour channel becomes 255 minus itself and alpha is kept; the offsets are
                // in the 0-255 range.
                matrix.set(new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0});
                break;
            default:
                break;
        }
        return new GPUImageFilter(matrix);
    }
}
