package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class, which the SDK 35
 * android-all lacks, so WallpaperManager could not load under SDK 35. Only its name is needed.
 */
public final class WallpaperDescription {
}
