/*
 * Small decoding helpers: assets, resources, files, bounds-only reads of content uris, a
 * sampled-then-scaled decode built on BitmapDecoder, and recycling. Failures come back as null, or
 * as -1 sizes for bounds.
 */
package org.cyvirix.lib.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    /** The image at an assets path, or null when it is missing or damaged. */
    public static Bitmap decodeAsset(Resources resources, String path) {
        try (InputStream in = resources.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap decodeResource(Resources resources, int resId) {
        return BitmapFactory.decodeResource(resources, resId);
    }

    /** The image in a file, or null when it is missing or damaged. */
    public static Bitmap decodeFile(Context context, String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** The image's size (outWidth, outHeight) without decoding it; -1 each when unreadable. */
    public static BitmapFactory.Options getBitmapOptions(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated; outWidth and outHeight carry
        // the size.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            // An unreadable uri reports -1 for both sides, so callers can tell it apart from a
            // real size.
            options.outWidth = -1;
            options.outHeight = -1;
        }
        return options;
    }

    /**
     * The image at uri scaled so its longer side is at most size, or null. BitmapDecoder samples
     * it first, keeping the shorter side at least size, as the collage needs.
     */
    public static Bitmap decodeUri(Context context, Uri uri, int size) {
        Bitmap bitmap;
        try {
            bitmap = BitmapDecoder.decode(context, uri, size);
        } catch (Exception e) {
            return null;
        }
        // When the longer side is already within size, the decoded bitmap is returned as it is,
        // with no copy.
        if (Math.max(bitmap.getWidth(), bitmap.getHeight()) <= size) {
            return bitmap;
        }
        // BitmapDecoder keeps the shorter side at least size, so the longer side may exceed it.
        // For example, 2000x1500 with size 1000 gives scale 0.5 and a 1000x750 result.
        float scale = size / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Math.max(1, ...) keeps a very thin image from rounding to a zero-length side, which
        // createScaledBitmap rejects.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // createScaledBitmap may return the same bitmap, which must not be recycled here.
        // Otherwise the larger source is freed at once.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /** Recycles the bitmap unless it is null or recycled already; gc then asks for a collection. */
    public static void recycle(Bitmap bitmap, boolean gc) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (gc) {
            System.gc();
        }
    }
}
