/*
 * Decodes an image in two passes, each over a freshly opened stream. The first pass reads only the
 * bounds, and the second decodes with a sample size chosen from them. A stream cannot be rewound,
 * so each pass opens its own.
 */
package org.cyvirix.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {

    /**
     * The picture at uri (content, file or a plain path), sampled down by powers of two while its
     * shorter side stays at least size. Throws when it cannot be read.
     */
    public static Bitmap decode(Context context, Uri uri, int size) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(context, uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // Doubles the sample size while the shorter side would still be at least size after the
        // next halving. For 4000x3000 and size 1000, 3000/2=1500 passes and 3000/4=750 stops,
        // leaving inSampleSize 2 and a 2000x1500 result.
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = open(context, uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("not a picture: " + uri);
        }
        return bitmap;
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        // A uri without a scheme is read as a plain file path.
        if (uri.getScheme() == null) {
            return new FileInputStream(uri.getPath());
        }
        return context.getContentResolver().openInputStream(uri);
    }
}
