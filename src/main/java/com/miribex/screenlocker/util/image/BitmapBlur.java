/*
 * Blurs by reading the pixels into an int array, running a sliding-window box filter that writes
 * its result transposed, and copying the final array into a new ARGB_8888 bitmap.
 */
package com.miribex.screenlocker.util.image;

import android.graphics.Bitmap;

/** A box blur on the pixels, run twice each way (close to a gaussian). */
public class BitmapBlur {

    /** A blurred copy of the bitmap; the input is recycled when asked. Null for a missing bitmap. */
    public static Bitmap blur(Bitmap input, int radius, boolean recycleInput) {
        if (input == null || input.isRecycled()) {
            return null;
        }
        int w = input.getWidth();
        int h = input.getHeight();
        int[] pixels = new int[w * h];
        input.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // Each pair blurs the rows, then the transposed rows, that is the columns, and ends back
        // in the original layout; two pairs smooth the result further.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, temp, w, h, radius);
            boxBlur(temp, pixels, h, w, radius);
        }
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        output.setPixels(pixels, 0, w, 0, 0, w, h);
        if (recycleInput) {
            input.recycle();
        }
        return output;
    }

    /** Averages each row of src over 2 * radius + 1 pixels and writes it transposed into dst. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius) {
        // The window never exceeds the row; a one-pixel row gives r of 0 and a plain copy.
        int r = Math.min(radius, w - 1);
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                // Edges repeat the end pixel. Example: width 5, radius 2: the first window reads
                // pixels 0, 0, 0, 1, 2.
                int p = src[row + clamp(i, w)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                dst[x * h + y] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                // Slides the window by adding the pixel entering on the right and dropping the one
                // leaving on the left, so each step costs the same whatever the radius.
                int in = src[row + clamp(x + r + 1, w)];
                int out = src[row + clamp(x - r, w)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int max) {
        return i < 0 ? 0 : (i >= max ? max - 1 : i);
    }
}
