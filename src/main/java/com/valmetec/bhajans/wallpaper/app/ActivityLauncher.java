/*
 * Starts the given intent from the given activity, adding no flags and asking for no result.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an activity from another one.
 */
final class ActivityLauncher {

    static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
