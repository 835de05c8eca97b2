/*
 * Reads device facts: a one-line summary of model, SDK level and screen size, and the screen
 * height.
 */
package com.miribex.screenlocker.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.cyvirix.lib.screen.ScreenUtil;

public class DeviceInfo {

    /** Model, Android version and screen size, for the logs and statistics. */
    public static String getInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: SDK 30 on a 1080 by 2340 screen gives MODEL;30;1080x2340, with width and height
        // taken as currently oriented.
        return Build.MODEL + ";" + Build.VERSION.SDK_INT + ";" + dm.widthPixels + "x" + dm.heightPixels;
    }

    /** The screen height in pixels. */
    public static int getScreenHeight(Context context) {
        return ScreenUtil.getScreenHeight(context);
    }
}
