package com.miribex.screenlocker.wallpaper;

/**
 * The host of the wallpaper lists (WallpaperGroupFragment), handed to each WallpaperSelectFragment.
 * The lists call nothing on it.
 */
public interface WallpaperSelectListener {
}
