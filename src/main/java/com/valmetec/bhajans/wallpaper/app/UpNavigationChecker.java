package com.valmetec.bhajans.wallpaper.app;

import android.app.Activity;

/**
 * Helper class to determine whether hierarchical navigation
 * should be used for a given Activity.
 *
 */
public final class UpNavigationChecker {
    private boolean resolved;
    private boolean homeAsUp;

    /**
     * Determines once whether home should act as up: true unless the parent name
     * is "none" and the activity has no parent activity.
     *
     * @param activity The Activity to check
     * @param parentActivityName Class name of Activity's parent
     * @return <code>true</code> if the activity should provide hierarchical navigation.
     */
    public final boolean shouldUseHomeAsUp(Activity activity, String parentActivityName) {
        // Resolved only once per checker. Later calls return the cached answer, even with
        // different arguments.
        if (!resolved) {
            String debugMsg = "shouldUseHomeAsUp called from " + activity;

            // Home acts as up unless the name is "none" and the activity also declares no parent.
            homeAsUp = !"none".equals(parentActivityName)
                    || ActivityUtils.getParentActivityName(activity) != null;
            resolved = true;
        }

        return homeAsUp;
    }
}
