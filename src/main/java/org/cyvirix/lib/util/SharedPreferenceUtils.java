/*
 * Reads and writes one string key in a named preferences file; each call fetches the file with
 * MODE_MULTI_PROCESS.
 */
package org.cyvirix.lib.util;

import android.content.Context;

/** String values kept in a named preference file, read afresh in each process (the daemon runs in its own). */
public class SharedPreferenceUtils {

    /** The value, or null when the key was never set. */
    public static String getPara(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_MULTI_PROCESS).getString(key, null);
    }

    public static void setPara(Context context, String file, String key, String value) {
        // commit writes synchronously, so the value is saved before this returns.
        context.getSharedPreferences(file, Context.MODE_MULTI_PROCESS).edit().putString(key, value).commit();
    }
}
