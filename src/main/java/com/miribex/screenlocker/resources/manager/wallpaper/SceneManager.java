/*
 * Supplies four bundled wallpapers whose source is each entry's main.jpg, such as
 * wallpaper/03/main.jpg.
 */
package com.miribex.screenlocker.resources.manager.wallpaper;

import android.content.Context;

import com.miribex.screenlocker.resources.manager.BundledManager;

/** The bundled wallpapers of the Scene group, assets wallpaper/01..04. */
public class SceneManager extends BundledManager {
    public SceneManager(Context context) {
        super(context, "wallpaper", "main.jpg");
    }
}
