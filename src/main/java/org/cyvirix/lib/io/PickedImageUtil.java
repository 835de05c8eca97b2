/*
 * Takes the bitmap a picker put in its extras, writes it as a full-quality JPEG into a new
 * temporary file, and returns that file's uri.
 */
package org.cyvirix.lib.io;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

/** The image a picker returned in its extras ("data", a bitmap), saved to a temporary file. */
public class PickedImageUtil {

	/** The saved file's uri, or null when the extras hold no image. */
	public static Uri getUri(Intent intent) {
		Object data = intent.getExtras().get("data");
		// A missing "data" key and a value of another type both end here.
		if (!(data instanceof Bitmap)) {
			return null;
		}
		try {
			// A new unique name on each call, so earlier picks are never overwritten.
			File file = File.createTempFile("picked", ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			((Bitmap) data).compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return Uri.fromFile(file);
		} catch (Exception e) {
			return null;
		}
	}
}
