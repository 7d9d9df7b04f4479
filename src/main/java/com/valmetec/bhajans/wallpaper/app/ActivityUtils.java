/*
 * Helpers that every screen calls, driven by the manifest and the action bar. A theme index comes
 * from matching the activity's manifest theme against THEMES and picks the title from the parallel
 * TITLES array, which applyTheme then puts on the action bar. handleOptionsItem resolves home
 * through getParentActivityName and about through dialog ABOUT_DIALOG, so a screen calls it from
 * its options-item handler and handles the item itself only when it returns false.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Helpers every screen shares: theme and title, home/up navigation and the items of
 * default_options_menu.
 */
final class ActivityUtils {
    /**
     * The app's themes; a theme index points into this and TITLES.
     */
    private static final int[] THEMES = { R.style.AppTheme };

    /**
     * The title shown with each theme.
     */
    private static final int[] TITLES = { R.string.app_name };

    /**
     * The id of the About dialog in the screens that manage it (onCreateDialog).
     */
    static final int ABOUT_DIALOG = 0;

    /**
     * Returns the index of the activity's theme as the manifest gives it; 0 (the app theme) if
     * it is not one of the app's themes.
     */
    static int getThemeIndex(Activity activity) {
        // Stays 0 when the component cannot be found; getThemeResource also gives 0 when the
        // manifest sets no theme.
        int theme = 0;
        try {
            theme = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Linear search over the themes: with one entry, the result is 0 whether or not the theme
        // matched.
        for (int i = 0; i < THEMES.length; i++) {
            if (THEMES[i] == theme)
                return i;
        }
        return 0;
    }

    /**
     * Clamps out-of-range indexes to 0, e.g. -1 or 1 when there is one theme, so the TITLES lookup
     * never throws.
     */
    private static int validIndex(int themeIndex) {
        return (themeIndex >= 0 && themeIndex < THEMES.length) ? themeIndex : 0;
    }

    /**
     * The app title that goes with the theme.
     */
    static String getAppTitle(Context context, int themeIndex) {
        return context.getString(TITLES[validIndex(themeIndex)]);
    }

    /**
     * Shows the home icon (or the logo) and, when homeAsUp, the up affordance; home then acts
     * through handleOptionsItem.
     */
    static void setHomeAsUp(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
        // The home button must be enabled for the home icon to report android.R.id.home to
        // handleOptionsItem; both home flags follow homeAsUp together.
        actionBar.setDisplayUseLogoEnabled(useLogo);
        actionBar.setHomeButtonEnabled(homeAsUp);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /**
     * Gives the action bar the theme's title and look.
     */
    static void applyTheme(Activity activity, ActionBar actionBar, int themeIndex) {
        actionBar.setTitle(getAppTitle(activity, themeIndex));
        updateActionBar(actionBar, themeIndex);
    }

    /**
     * Puts the theme's display options back on the action bar (null when the screen has none).
     */
    static void updateActionBar(ActionBar actionBar, int themeIndex) {
        // Only turns the home and title display on; themeIndex does not change what is set.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * The class name of the activity's parent as the manifest names it (parentActivityName, or the
     * android.support.PARENT_ACTIVITY meta-data), or null if it names none.
     */
    static String getParentActivityName(Activity activity) {
        String parent = null;
        try {
            // GET_META_DATA is needed; without it info.metaData would stay null and the meta-data
            // fallback below could not run.
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(),
                    PackageManager.GET_META_DATA);
            parent = info.parentActivityName;
            // parentActivityName wins; the meta-data is read only when the manifest gives no
            // parent name.
            if (parent == null && info.metaData != null) {
                parent = info.metaData.getString("android.support.PARENT_ACTIVITY");
                // A name starting with a dot is relative to the package: package p with ".Main"
                // gives "p.Main".
                if (parent != null && parent.startsWith("."))
                    parent = activity.getPackageName() + parent;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return parent;
    }

    /**
     * Handles the items every screen shares: home goes to the parent activity (or finishes the
     * activity when it has none) and about opens the About dialog. Returns true if handled.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                String parent = getParentActivityName(activity);
                if (parent != null) {
                    // With the activity as the context, setClassName targets the parent class
                    // inside this app's own package.
                    Intent upIntent = new Intent().setClassName(activity, parent);
                    // CLEAR_TOP finishes any activities above an existing parent instance, so up
                    // returns to that instance instead of stacking another.
                    upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(upIntent);
                }
                // Runs whether or not a parent was found, so home always closes the current
                // screen.
                activity.finish();
                return true;
            }
            case R.id.about: {
                // A screen that manages dialog 0 shows it; any other gets the dialog directly.
                if (!activity.showDialog(ABOUT_DIALOG, null))
                    AboutDialogFactory.create(activity).show();
                // About counts as handled whichever path shows the dialog.
                return true;
            }
        }
        return false;
    }
}
