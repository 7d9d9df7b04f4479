/*
 * onCreate builds the grid with a thumbnail adapter and a click listener, and handles long presses
 * itself. Photo file names come from the Gallery55186_photo_files array and the photos from
 * assets. Each lifecycle step is passed to LifecycleTracker. A receiver for
 * ACTION_WALLPAPER_CHANGED lives from onStart to onStop, and onWallpaperSet clears
 * settingWallpaper when it is called. The theme index is read once and applied to the action bar
 * again on every onStart.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;

/**
 * The wallpaper gallery: a grid of thumbnails. A tap opens the photo viewer at that photo; a long
 * press sets the photo as wallpaper.
 */
public class Gallery55186 extends SherlockActivity implements AdapterView.OnItemLongClickListener {
    private static UpNavigationChecker upNavigation = new UpNavigationChecker();

    // The themeIndex we will use with this activity.
    int themeIndex = -1;

    /**
     * The width and height of each thumbnail, in pixels.
     */
    int thumbnailSize;

    /**
     * Set while a wallpaper set from the grid is pending, so the wallpaper receiver confirms it.
     */
    boolean settingWallpaper = false;

    private Gallery55186WallpaperReceiver wallpaperReceiver;

    /**
     * Called by the wallpaper receiver once the wallpaper has been set.
     */
    static void onWallpaperSet(Gallery55186 gallery) {
        gallery.settingWallpaper = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gallery_index);

        // -1 marks the index as not yet read; a value already set is kept.
        if (themeIndex == -1) {
            themeIndex = ActivityUtils.getThemeIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityUtils.setHomeAsUp(actionBar, false, upNavigation.shouldUseHomeAsUp(this, "none"));
            ActivityUtils.applyTheme(this, actionBar, themeIndex);
        }

        // The same size becomes the grid column width, so each column fits one thumbnail.
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.gallery_thumbnail_size);

        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setColumnWidth(thumbnailSize);
        grid.setAdapter(new Gallery55186ThumbnailAdapter(this, this));
        grid.setOnItemClickListener(new Gallery55186ItemClickListener(this));
        grid.setOnItemLongClickListener(this);

        LifecycleTracker.onCreate(this);

        ActivitySetup.init(this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        setWallpaper(position);
        // Returning true consumes the long press, so the grid does not also handle it as a click.
        return true;
    }

    /**
     * Sets the photo at the grid position as wallpaper. The wallpaper-changed broadcast then
     * confirms it.
     */
    private void setWallpaper(int position) {
        // The asset path is the gallery folder, '/', and the file name at the grid position in the
        // photo_files array, so grid positions must follow that array's order.
        String photoPath = "Gallery55186/gallery_364316_257169_55186" + '/'
                + getResources().getStringArray(R.array.Gallery55186_photo_files)[position];

        // Set before setStream so the flag is already up when the wallpaper changes.
        settingWallpaper = true;

        try {
            InputStream is = getAssets().open(photoPath);
            try {
                WallpaperManager.getInstance(this).setStream(is);
            } finally {
                // The asset stream is closed even when setStream throws.
                is.close();
            }
        } catch (IOException e) {
            // A failed open or set lowers the flag again, so no pending set is left behind.
            settingWallpaper = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shared items go to ActivityUtils first; the framework gets only what it did not handle.
        return ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.onStart(this);

        ActivityUtils.updateActionBar(getSupportActionBar(), themeIndex);

        // The null check keeps a second onStart from registering a second receiver. onStop
        // unregisters it and sets it back to null, so registrations and removals stay paired.
        if (wallpaperReceiver == null) {
            wallpaperReceiver = new Gallery55186WallpaperReceiver(this, (byte) 0);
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
