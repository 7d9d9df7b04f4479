/*
 * Opens the Gallery55186_Content screen for a tapped grid cell and passes the cell's position as
 * the "index_position" extra. With FLAG_ACTIVITY_CLEAR_TOP, an instance already in the task is
 * brought forward and the activities above it are closed.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * A listener for grid item clicks in the gallery/index view.
 *
 */
final class Gallery55186ItemClickListener implements AdapterView.OnItemClickListener {
    final Gallery55186 gallery;

    Gallery55186ItemClickListener(Gallery55186 gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void onItemClick(AdapterView<?> parentView, View clickedView,
                                  int position, long id) {
        try {
            // The class is looked up by name at runtime; if it cannot be found, the click does
            // nothing.
            Class contentClass = Class.forName("com.valmetec.bhajans.wallpaper.app.Gallery55186_Content");
            Intent intent = new Intent(gallery, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);

            ActivityLauncher.launch(gallery, intent);
        } catch (ClassNotFoundException ignore) {
        }
    }
}
