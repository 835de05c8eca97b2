/*
 * Picks one base folder for app files and builds the cache folder beneath it.
 */
package com.miribex.screenlocker.util;

import android.content.Context;

import java.io.File;

/** The app's own folders: the saved lock background and styles, and the password cell cache. */
public class StorageUtil {

    public static String getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; internal storage is
        // the fallback.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getCacheDirPath(Context context) {
        return getStorageDir(context) + File.separator + "cache";
    }

    /** Makes the cache folder, empty. */
    public static void prepareCacheDir(Context context) {
        File dir = new File(getCacheDirPath(context));
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Only direct children go; File.delete leaves any subfolder that still holds
                // files.
                f.delete();
            }
        }
        // Creates the folder when it was missing, so the call also works the first time.
        dir.mkdirs();
    }
}
