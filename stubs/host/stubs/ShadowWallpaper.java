/*
 * Stand-in for the phone's wallpaper service: Robolectric 4.18.1's own WallpaperManager shadow fails
 * at SDK 35 (NoClassDefFoundError android/app/wallpaper/WallpaperDescription). It holds the bitmap set
 * as wallpaper and draws it.
 */
package stubs;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class ShadowWallpaper {

    private static Bitmap wallpaper;

    public static void set(Bitmap bitmap) {
        wallpaper = bitmap;
    }

    @Implementation
    protected Drawable getDrawable() {
        return wallpaper == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), wallpaper);
    }
}
