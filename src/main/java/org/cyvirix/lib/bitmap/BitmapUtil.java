package org.cyvirix.lib.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
