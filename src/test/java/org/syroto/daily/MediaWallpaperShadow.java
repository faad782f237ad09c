package org.syroto.daily;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's wallpaper for MediaWallpaperTest: keeps the bitmap set. Robolectric 4.18.1's own
 * ShadowWallpaperManager cannot load on SDK 35 (its methods name android.app.wallpaper.WallpaperDescription,
 * a class of SDK 36), so any WallpaperManager use fails with NoClassDefFoundError.
 */
@Implements(WallpaperManager.class)
public class MediaWallpaperShadow {
    static Bitmap wallpaper;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        wallpaper = fullImage;
        return 1;
    }
}
