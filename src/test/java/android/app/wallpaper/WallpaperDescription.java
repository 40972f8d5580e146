package android.app.wallpaper;

/**
 * Empty placeholder, for the tests only: Robolectric 4.18.1's ShadowWallpaperManager names this
 * SDK 36 class, which SDK 35's android-all lacks, so WallpaperManager can't load without it.
 */
public final class WallpaperDescription {
}
