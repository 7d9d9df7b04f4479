/*
 * Starts the Gallery55187_Content screen for a tapped grid cell and passes the tapped position as
 * the "index_position" extra. FLAG_ACTIVITY_CLEAR_TOP brings forward an instance already in the
 * task and closes the activities above it.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * A listener for grid item clicks in the gallery/index view.
 *
 */
final class Gallery55187ItemClickListener implements AdapterView.OnItemClickListener {
    final Gallery55187 gallery;

    Gallery55187ItemClickListener(Gallery55187 gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void onItemClick(AdapterView<?> parentAdapter, View clickedView, int position, long id) {
        try {
            // Show the gallery
            Class contentClass =
                    Class.forName("com.valmetec.bhajans.wallpaper.app.Gallery55187_Content");

            Intent intent = new Intent(gallery, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(gallery, intent);
        } catch (ClassNotFoundException ignore) {
        }
    }
}
