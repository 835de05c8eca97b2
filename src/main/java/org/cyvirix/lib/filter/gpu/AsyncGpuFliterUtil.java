/*
 * Applies a GPUImageFilter's ColorMatrix to a bitmap synchronously, on whatever thread calls it.
 * recycleTexture does nothing and may be called at any time.
 */
package org.cyvirix.lib.filter.gpu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import org.cyvirix.lib.filter.gpu.father.GPUImageFilter;

/**
 * Runs a filter. The GPU renderer of the original library is missing on this host: the filter's
 * ColorMatrix is drawn on the CPU through a Canvas.
 */
public class AsyncGpuFliterUtil {

    /** A new bitmap of the input's size; the input is left as it is. */
    public static Bitmap filter(Bitmap bitmap, GPUImageFilter filter) {
        // The output is always ARGB_8888, whatever the input's config, so it keeps full colour and
        // alpha.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // The bitmap is drawn at 0,0 at its own size, so the colour filter is the only change made
        // to the pixels.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(filter.getColorMatrix()));
        new Canvas(output).drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /** A CPU filter holds no texture: nothing to free. */
    public static void recycleTexture(GPUImageFilter filter) {
    }
}
