/*
 * Shows the gallery's photos one per page in a PhotoViewPager fed by
 * Gallery55187ContentPagerAdapter, opening on the page named by the launching intent. The
 * set-wallpaper menu item reads the shown page's photo path from the adapter's live fragment and
 * streams that asset to WallpaperManager. The adapter reads visible and animatePanel whenever it
 * builds a page. settingWallpaper is shared with the receiver registered from onStart to onStop,
 * which confirms the set and clears the flag through onWallpaperSet.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;

/**
 * The photo viewer of Gallery55187: swipes through the gallery's photos, starting at the one
 * tapped ("index_position"), and sets the shown photo as wallpaper.
 */
public class Gallery55187_Content extends SherlockFragmentActivity {
    /**
     * Static, so one checker serves every instance of this screen.
     */
    private static UpNavigationChecker upNavigation = new UpNavigationChecker();

    // The themeIndex we will use with this activity.
    int themeIndex = -1;

    /**
     * New pages open their title and caption panel.
     */
    boolean visible = true;

    /**
     * New pages slide their panel in.
     */
    boolean animatePanel = true;

    /**
     * Set while a wallpaper set from here is pending, so the wallpaper receiver confirms it.
     */
    boolean settingWallpaper = false;

    private PhotoViewPager pager;
    private Gallery55187ContentPagerAdapter adapter;
    private Gallery55187ContentWallpaperReceiver wallpaperReceiver;

    /**
     * Called by the wallpaper receiver once the wallpaper has been set.
     */
    static void onWallpaperSet(Gallery55187_Content content) {
        content.settingWallpaper = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gallery_content);

        if (themeIndex == -1) {
            themeIndex = ActivityUtils.getThemeIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityUtils.setHomeAsUp(actionBar, false, upNavigation.shouldUseHomeAsUp(this, "Gallery55187"));
            ActivityUtils.applyTheme(this, actionBar, themeIndex);
        }

        pager = (PhotoViewPager) findViewById(R.id.pager);
        // The adapter is a support FragmentStatePagerAdapter, so it needs the support fragment
        // manager.
        adapter = new Gallery55187ContentPagerAdapter(this, getSupportFragmentManager());
        pager.setAdapter(adapter);

        // A recreated viewer keeps the page the pager restores.
        if (savedInstanceState == null) {
            // Without the extra, the viewer opens on page 0.
            pager.setCurrentItem(getIntent().getIntExtra("index_position", 0));
        }

        LifecycleTracker.onCreate(this);

        ActivitySetup.init(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        // The viewer's own items are inflated first, then the default items that the grid screen
        // also uses.
        inflater.inflate(R.menu.gallery_content_options_menu, menu);
        inflater.inflate(R.menu.default_options_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        // Checked before ActivityUtils, so the set-wallpaper item is always handled here.
        if (item.getItemId() == R.id.set_wallpaper) {
            setWallpaper();
            handled = true;
        } else if (ActivityUtils.handleOptionsItem(this, item)) {
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Sets the photo of the shown page as wallpaper. The wallpaper-changed broadcast then
     * confirms it.
     */
    private void setWallpaper() {
        // Only a live fragment gives a path: if the shown page's fragment was never kept or has
        // been collected, the call does nothing and the flag stays clear.
        PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.getExistingFragment(pager.getCurrentItem());

        if (fragment != null) {
            // Raised before the stream is set, so the receiver sees it when the broadcast comes.
            settingWallpaper = true;

            try {
                InputStream is = getAssets().open(fragment.getPhotoPath());
                try {
                    WallpaperManager.getInstance(this).setStream(is);
                } finally {
                    is.close();
                }
            } catch (IOException e) {
                // Any failure opening, setting or closing the asset clears the flag again, so no
                // toast follows a later unrelated change.
                settingWallpaper = false;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.onStart(this);

        ActivityUtils.updateActionBar(getSupportActionBar(), themeIndex);

        // The null check stops a second onStart from registering again; onStop unregisters the
        // receiver and nulls the field.
        if (wallpaperReceiver == null) {
            wallpaperReceiver = new Gallery55187ContentWallpaperReceiver(this, (byte) 0);
            registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        LifecycleTracker.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        LifecycleTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);

        super.onPause();
    }

    @Override
    protected void onStop() {
        if (wallpaperReceiver != null) {
            unregisterReceiver(wallpaperReceiver);
            wallpaperReceiver = null;
        }

        LifecycleTracker.onStop(this);

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);

        super.onDestroy();
    }
}
