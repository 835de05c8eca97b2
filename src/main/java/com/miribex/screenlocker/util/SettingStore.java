/*
 * Thin wrappers over SharedPreferenceUtils that pin every read and write to the same "Setting"
 * file, so a value set under a key is read back by that key.
 */
package com.miribex.screenlocker.util;

import android.content.Context;

import org.cyvirix.lib.util.SharedPreferenceUtils;

/** The app's settings, kept in the "Setting" preference file. */
public class SettingStore {

    public static String getValue(Context context, String key) {
        return SharedPreferenceUtils.getPara(context, "Setting", key);
    }

    public static void setValue(Context context, String key, String value) {
        SharedPreferenceUtils.setPara(context, "Setting", key, value);
    }
}
