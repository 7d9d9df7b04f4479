package com.valmetec.bhajans.wallpaper.app;

import android.widget.ImageView;

/**
 * Stores an index view for later reuse when scrolling in
 * the app's gallery/index view.
 *
 */
final class Gallery55187ThumbnailHolder {
    ImageView thumbnail;

    /**
     * Starts empty. The thumbnail is set once, when its row is inflated.
     */
    Gallery55187ThumbnailHolder() {
        thumbnail = null;
    }
}
