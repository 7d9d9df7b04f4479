/*
 * Confirms a wallpaper change with a long toast when a broadcast arrives while the gallery's
 * settingWallpaper flag is set, then calls Gallery55187.onWallpaperSet on that gallery; other
 * broadcasts are ignored.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * A wallpaper update receiver that displays confirmation toasts if a wallpaper has been set.
 *
 */
final class Gallery55187WallpaperReceiver extends BroadcastReceiver {
    final Gallery55187 gallery;

    private Gallery55187WallpaperReceiver(Gallery55187 gallery) {
        this.gallery = gallery;
    }

    /**
     * The byte argument is ignored; this constructor only forwards the gallery to the private one.
     */
    Gallery55187WallpaperReceiver(Gallery55187 gallery, byte marker) {
        this(gallery);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (gallery.settingWallpaper) {
            Toast.makeText(context, R.string.wallpaper_set_successfully,
                    Toast.LENGTH_LONG).show();

            Gallery55187.onWallpaperSet(gallery);
        }
    }
}
