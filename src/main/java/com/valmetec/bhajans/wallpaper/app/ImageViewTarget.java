/*
 * Holds the view only softly, so a pending load does not keep it alive; a callback for a collected
 * view does nothing.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Shows a loaded thumbnail in its grid view, but only if the view still carries the path it was
 * tagged with (compared ignoring case). A recycled view tagged with another path, or with a
 * cleared tag, is left alone.
 */
public final class ImageViewTarget implements BitmapCallback {
    private final SoftReference viewRef;
    private final String expectedTag;

    public ImageViewTarget(ImageView view, String tag) {
        this.viewRef = new SoftReference(view);
        this.expectedTag = tag;
    }

    @Override
    public final void onBitmapLoaded(BitmapDrawable drawable) {
        ImageView view = (ImageView) viewRef.get();

        if (view != null) {
            Object tag = view.getTag();

            // A null expectedTag never matches, since equalsIgnoreCase(null) is false, so such a
            // target never draws.
            if ((tag instanceof String) && ((String) tag).equalsIgnoreCase(expectedTag)) {
                view.setImageDrawable(drawable);
                // Drawn once: a later callback for this view skips drawing.
                view.setTag(null);
            }
        }
    }
}
