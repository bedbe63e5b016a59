/* Stand-in for an API 36 class that Robolectric 4.18's ShadowWallpaperManager names in its members but that SDK 35's
 * android-all lacks: without it WallpaperManager can't even be loaded under the host. Nothing calls it on SDK 35. */
package android.app.wallpaper;

/**
 * Empty: only the type's name has to resolve when WallpaperManager loads.
 */
public final class WallpaperDescription {
}
