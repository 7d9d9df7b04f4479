/*
 * Formats session, screen and event calls into debug log lines under one tag. It keeps no state,
 * so the calls need no particular order.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.util.Log;

/**
 * Stand-in for the analytics service, which is not part of this build. The app's analytics
 * calls land here and are only written to the log: nothing is sent anywhere.
 */
final class Analytics {
    private static final String TAG = "Analytics";

    /**
     * A session runs while at least one of the app's activities is started.
     */
    static void startSession(String screen) {
        Log.d(TAG, "session start: " + screen);
    }

    static void endSession(String screen) {
        Log.d(TAG, "session end: " + screen);
    }

    static void trackScreen(String screen) {
        Log.d(TAG, "screen: " + screen);
    }

    static void trackEvent(String category, String action) {
        // Category and action are joined with a slash, e.g. trackAboutView logs "event: ui/about".
        Log.d(TAG, "event: " + category + "/" + action);
    }

    static void trackAboutView() {
        trackEvent("ui", "about");
    }
}
