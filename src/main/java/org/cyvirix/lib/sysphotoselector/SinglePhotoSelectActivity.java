/*
 * Opens the gallery picker once, on first creation. On a successful result it checks that the
 * returned uri can be opened before passing it on.
 */
package org.cyvirix.lib.sysphotoselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Single-photo selector: opens the system gallery; a photo that opens goes to
 * onPhotoSelected(Uri), a pick that cannot be read to onSelectError(String), which then closes the
 * selector. Cancelling closes it too.
 */
public abstract class SinglePhotoSelectActivity extends Activity {
	private static final int REQUEST_PICK = 1;

	public abstract Context getContext();

	/** Gets the picked photo. */
	public void onPhotoSelected(Uri uri) {
	}

	/** Gets the reason a pick could not be read. */
	public abstract void onSelectError(String msg);

	// Declared for subclasses; this selector calls none of them.
	public abstract void b(Uri uri);

	public abstract void b(String msg);

	public abstract void c(Uri uri);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start: after a recreation the picker is already open, and its result
		// still arrives here.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked; every non-OK result closes the activity.
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		// A missing intent or missing data leaves uri null, which makes the open below fail, so
		// the pick is reported as an error.
		Uri uri = data == null ? null : data.getData();
		try {
			// Opening and closing at once shows the uri is readable without decoding the image.
			getContext().getContentResolver().openInputStream(uri).close();
		} catch (Exception e) {
			onSelectError(String.valueOf(e));
			finish();
			return;
		}
		// Success does not finish the activity; the subclass decides when to close it.
		onPhotoSelected(uri);
	}
}
