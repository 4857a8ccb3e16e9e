// Stands in for android.app.wallpaper.WallpaperDescription (Android 16), which the test runtime's
// Android 15 framework lacks: Robolectric 4.18.1's WallpaperManager shadow names it in its method
// signatures, so WallpaperManager cannot load under Robolectric without it. Nothing calls it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
