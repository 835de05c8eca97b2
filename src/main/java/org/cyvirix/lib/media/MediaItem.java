/*
 * Wraps one MediaStore content uri, as MediaQuery creates them.
 */
package org.cyvirix.lib.media;

import android.net.Uri;

/** One image on the device. */
public class MediaItem {
	private final Uri uri;

	public MediaItem(Uri uri) {
		this.uri = uri;
	}

	public Uri getUri() {
		return uri;
	}
}
