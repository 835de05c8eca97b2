/*
 * Process-wide static settings: public screen size and device info fields, one shared Typeface, a
 * connectivity check and the builder of store catalog URLs. Nothing is synchronized, so a reader
 * sees whatever was last written.
 */
package com.miribex.screenlocker.application;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.miribex.screenlocker.R;

public class AppConfig {

    public static int screenWidth;
    public static int screenHeight;
    public static String deviceInfo;

    private static Typeface typeface;

    public static void setTypeface(Typeface tf) {
        typeface = tf;
    }

    public static Typeface getTypeface() {
        return typeface;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result is false when the system returns no ConnectivityManager or no active network,
        // and also when the active network is not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The store's catalog of one type ("wallpaper", "password", "theme"), under the online_store_url setting. */
    public static String getOnlineUrl(String type) {
        // Plain concatenation: a setting of "X/" and type "theme" give "X/theme.json", so the
        // setting must end with its own separator.
        return ScreenLockerApplication.getAppContext().getString(R.string.online_store_url) + type + ".json";
    }
}
