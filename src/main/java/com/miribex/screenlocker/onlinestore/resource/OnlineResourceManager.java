/*
 * Deletes store downloads from disk by walking folders depth first.
 */
package com.miribex.screenlocker.onlinestore.resource;

import android.os.Environment;

import java.io.File;

public class OnlineResourceManager {

    /** Deletes the stores' downloaded material on the SD card (the .screenlocker folder). */
    public static void clearSdMaterial() {
        delete(new File(Environment.getExternalStorageDirectory(), ".screenlocker"));
    }

    static void delete(File file) {
        // Children go first because File.delete removes only empty folders; listFiles is null for
        // a plain file or a missing path.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
