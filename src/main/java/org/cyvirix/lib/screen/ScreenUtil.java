/*
 * Converts dp and sp to pixels and reads the screen size and density from the context's
 * DisplayMetrics.
 */
package org.cyvirix.lib.screen;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest integer for positive values. At
        // density 2.75, 100 dp gives 275, and 10.5 dp gives 28.875 + 0.5, which becomes 29.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** The display's density scale: pixels per dp. */
    public static float getScreenScale(Context context) {
        return metrics(context).density;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
