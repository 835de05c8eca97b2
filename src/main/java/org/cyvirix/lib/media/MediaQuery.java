/*
 * Runs one MediaStore query for ids, bucket ids and bucket names, newest modified first, and
 * groups the rows into albums keyed by bucket id. Albums come out in order of each album's newest
 * image.
 */
package org.cyvirix.lib.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads the images of MediaStore and groups them by bucket (album). */
public class MediaQuery {

	/** Null when the query gives no image. */
	public MediaData query(Context context) {
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return null;
		}
		// LinkedHashMap keeps buckets in the order they are first seen, which keeps them lined up
		// with names.
		Map<String, List<MediaItem>> albums = new LinkedHashMap<String, List<MediaItem>>();
		List<String> names = new ArrayList<String>();
		try {
			while (cursor.moveToNext()) {
				String bucket = cursor.getString(1);
				List<MediaItem> album = albums.get(bucket);
				if (album == null) {
					album = new ArrayList<MediaItem>();
					albums.put(bucket, album);
					// The name is taken only from an album's first row, so names.get(i) belongs to
					// the i-th album, and no album is ever empty.
					names.add(cursor.getString(2));
				}
				// Each item is EXTERNAL_CONTENT_URI with the row's id appended.
				album.add(new MediaItem(ContentUris.withAppendedId(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0))));
			}
		} finally {
			cursor.close();
		}
		if (albums.isEmpty()) {
			return null;
		}
		return new MediaData(new ArrayList<List<MediaItem>>(albums.values()), names);
	}
}
