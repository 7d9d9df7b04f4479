/*
 * All state is the static startedCount, so every activity shares one session. Activities call
 * these methods from their own lifecycle callbacks, and each event is named by the activity's
 * simple class name.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.app.Activity;

/**
 * Follows the activities' lifecycles for analytics: a session starts when the first activity
 * starts and ends when the last one stops; each resumed activity counts as a screen view.
 */
final class LifecycleTracker {
    /**
     * The number of activities between onStart and onStop.
     */
    private static int startedCount;

    private static String name(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    static void onCreate(Activity activity) {
        Analytics.trackEvent("lifecycle", "create " + name(activity));
    }

    static void onStart(Activity activity) {
        // The post-increment tests the old count, so only the step from 0 to 1 starts a session.
        // Android starts the next activity before stopping the previous one, so moving between
        // screens never drops the count to 0.
        if (startedCount++ == 0) {
            Analytics.startSession(name(activity));
        }
    }

    static void onRestart() {
        Analytics.trackEvent("lifecycle", "restart");
    }

    static void onResume(Activity activity) {
        Analytics.trackScreen(name(activity));
    }

    static void onPause(Activity activity) {
        Analytics.trackEvent("lifecycle", "pause " + name(activity));
    }

    static void onStop(Activity activity) {
        // The pre-decrement means only the step from 1 to 0 ends the session.
        if (--startedCount == 0) {
            Analytics.endSession(name(activity));
        }
    }

    static void onDestroy(Activity activity) {
        Analytics.trackEvent("lifecycle", "destroy " + name(activity));
    }

    static void onBackPressed(Activity activity) {
        Analytics.trackEvent("navigation", "back " + name(activity));
    }
}
