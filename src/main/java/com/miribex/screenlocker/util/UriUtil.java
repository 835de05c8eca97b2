/*
 * Maps an image URI to a filesystem path, directly for file URIs and by a MediaStore query
 * otherwise.
 */
package com.miribex.screenlocker.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** The file path behind a picked image's uri. */
public class UriUtil {

    /** A file uri's own path, or the media store's file path of a content uri (null when none). */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Asks only for the DATA column; a null cursor or an empty result leaves the path null,
        // and only the first row counts.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
