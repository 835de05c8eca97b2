/*
 * Supplies the four bundled themes, whose source is each entry's data folder, such as
 * theme/02/data.
 */
package com.miribex.screenlocker.resources.manager.theme;

import android.content.Context;

import com.miribex.screenlocker.resources.manager.BundledManager;

/** The bundled themes, assets theme/01..04. */
public class ThemeManager extends BundledManager {
    public ThemeManager(Context context) {
        super(context, "theme", "data");
    }
}
