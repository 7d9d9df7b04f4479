/*
 * Shows a long toast for a wallpaper change only while the viewer's settingWallpaper flag is set.
 * It then calls back to clear that flag, so each set started in the viewer is confirmed at most
 * once.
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
final class Gallery55187ContentWallpaperReceiver extends BroadcastReceiver {
    final Gallery55187_Content content;

    private Gallery55187ContentWallpaperReceiver(Gallery55187_Content content) {
        this.content = content;
    }

    /**
     * The byte argument is not used. It only calls the private constructor.
     */
    Gallery55187ContentWallpaperReceiver(Gallery55187_Content content, byte marker) {
        this(content);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Acts only while the content screen's settingWallpaper flag is set. Otherwise the
        // broadcast is ignored.
        if (content.settingWallpaper) {
            Toast.makeText(context, R.string.wallpaper_set_successfully,
                    Toast.LENGTH_LONG).show();

            // With the flag cleared, a later wallpaper change made elsewhere brings no toast.
            Gallery55187_Content.onWallpaperSet(content);
        }
    }
}
