/*
 * Adds nothing to ViewPager's paging; it only supplies the two constructors and a helper that
 * marks a page image active.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The pager of the photo viewer: one photo per page, swiped left and right.
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Marks the page's image as the active (shown) one, or no longer active.
     */
    public final void setImageActive(ImageView image, boolean active) {
        // State-list drawables can style the activated state; the pager's own state is untouched.
        image.setActivated(active);
    }
}
