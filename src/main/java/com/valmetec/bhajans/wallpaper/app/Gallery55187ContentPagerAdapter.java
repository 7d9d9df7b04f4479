/*
 * Turns each position of the photo_files string array into a PhotoViewerFragment. Each fragment is
 * built from the matching file, title and caption, plus the viewer's visible and animatePanel
 * flags at that moment. Alongside FragmentStatePagerAdapter's own bookkeeping, the adapter keeps a
 * weak reference per position. That reference is refreshed on each instantiateItem and cleared on
 * destroyItem, so the viewer can ask getExistingFragment for the page it shows.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides App photo viewer fragments for a <code>ViewPager</code>.
 *
 */
public final class Gallery55187ContentPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The viewer activity, read for its resources and its panel flags.
     */
    final Gallery55187_Content content;
    /**
     * Maps each position to a weak reference, so the map does not keep fragments alive after the
     * pager drops them.
     */
    private Map fragmentRefs = new HashMap();

    public Gallery55187ContentPagerAdapter(Gallery55187_Content content, FragmentManager fm) {
        super(fm);

        this.content = content;
    }

    /**
     * Returns null for a position never instantiated, one that was destroyed, or one whose
     * fragment was collected.
     */
    public final Fragment getExistingFragment(int position) {
        Fragment fragment = null;
        // The int position is boxed to an Integer key, the same way put boxes it in
        // instantiateItem.
        WeakReference item = (WeakReference) fragmentRefs.get(position);

        if (item != null) {
            fragment = (Fragment) item.get();
        }

        return fragment;
    }

    @Override
    public final void destroyItem(ViewGroup collection, int position, Object view) {
        // super saves and removes the fragment; this map's weak reference is then cleared as well.
        super.destroyItem(collection, position, view);

        WeakReference ref = (WeakReference) fragmentRefs.get(position);

        if (ref != null) {
            // The entry stays in the map with a cleared reference, so getExistingFragment returns
            // null for it.
            ref.clear(); // free the referenced Fragment
        }
    }

    @Override
    public final int getCount() {
        // Re-read on every call. The titles and captions arrays must be at least as long, since
        // getItem indexes them by the same position.
        return content.getResources().getStringArray(
                R.array.Gallery55187_photo_files
        ).length;
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment fragment = null;
        Resources resources = content.getResources();

        // With no resources, or with any of the three arrays missing, the result is null.
        if (resources != null) {
            String[] files = resources.getStringArray(R.array.Gallery55187_photo_files);
            String[] titles = resources.getStringArray(R.array.Gallery55187_photo_titles);
            String[] captions = resources.getStringArray(R.array.Gallery55187_photo_captions);

            if (files != null && titles != null && captions != null) {
                // For example, "a.jpg" becomes "Gallery55187/gallery_364316_257169_55187/a.jpg".
                String photoPath = "Gallery55187/gallery_364316_257169_55187"
                        + "/" + files[position];

                // visible and animatePanel are captured at creation. Fragments that already exist
                // do not see later changes.
                fragment = PhotoViewerFragment.newInstance(photoPath,
                        titles[position], captions[position],
                        content.visible, content.animatePanel);
            }
        }

        return fragment;
    }

    @Override
    public final Object instantiateItem(ViewGroup collection, int position) {
        Fragment fragment = null;
        String debugMsg = "instantiateItem: pos " + position +
                " visible: " + content.visible;
        // super may return a fragment it already holds instead of calling getItem, and the
        // reference is refreshed either way.
        Object item = super.instantiateItem(collection, position);

        if (item != null) {
            // Assumes every item is a PhotoViewerFragment, which is all getItem creates.
            fragment = (PhotoViewerFragment) item;
            // Looked up before put so that the replaced reference is cleared rather than left
            // pointing at a fragment that may still be alive.
            WeakReference ref = (WeakReference) fragmentRefs.get(position);

            if (ref != null) {
                // refresh Fragment reference
                ref.clear();
            }

            // One entry per position; a newer fragment at a position replaces the older entry.
            fragmentRefs.put(position, new WeakReference(fragment));
        }

        return item;
    }
}
