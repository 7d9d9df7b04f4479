package com.valmetec.bhajans.wallpaper.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A data adapter for thumbnails in the app's gallery/index view.
 *
 */
public final class Gallery55187ThumbnailAdapter extends BaseAdapter {
    String[] indexFileNames;
    private Context context;
    private final LayoutInflater inflater;
    final Gallery55187 gallery;
    int photoIndexFilesId = R.array.Gallery55187_photo_index_files;
    private BitmapLoader imageLoader = null;
    Resources resources;

    public Gallery55187ThumbnailAdapter(Gallery55187 gallery, Context c) {
        this.gallery = gallery;
        this.resources = gallery.getResources();
        // The names are read once here, and getCount reports the length of this array.
        this.indexFileNames = resources.getStringArray(photoIndexFilesId);
        this.context = c;
        this.inflater = LayoutInflater.from(c);
        this.imageLoader = BitmapLoader.create(c);
    }

    @Override
    public final int getCount() {
        return indexFileNames.length;
    }

    @Override
    public final Object getItem(int pos) {
        // Items are identified only by position, which getItemId returns.
        return null;
    }

    @Override
    public final long getItemId(int pos) {
        return pos;
    }

    @Override
    public final View getView(int position, View row, ViewGroup parent) {
        // A negative position gets no view.
        if (position < 0) {
            return null;
        }

        // Inflates only when there is no recycled row. Reused rows keep the holder set at their
        // first inflation.
        if (row == null) {
            row = null;

            if (inflater != null) {
                row = inflater.inflate(R.layout.index_grid_entry, parent, false);
            }

            if (row != null) {
                Gallery55187ThumbnailHolder holder = new Gallery55187ThumbnailHolder();

                holder.thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
                // Thumbnails are square, sized by the gallery.
                holder.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(gallery.thumbnailSize,
                        gallery.thumbnailSize));

                // Store the view holder: avoids having to use find
                // view by ID for every view
                row.setTag(holder);
            }
        }

        // get the view holder for this view,
        // and set the view attributes for this gallery item
        if (row != null) {
            Gallery55187ThumbnailHolder holder = (Gallery55187ThumbnailHolder) row.getTag();

            // Sanity check: view holder and image view in the view holder are not null.
            if ((holder != null) && (holder.thumbnail != null)) {
                // For example, "a.jpg" becomes "Gallery55187/gallery_364316_257169_55187/a.jpg".
                String indexFilePath = "Gallery55187/gallery_364316_257169_55187" +
                        '/' + indexFileNames[position];

                ImageViewTarget receiver =
                        new ImageViewTarget(holder.thumbnail, indexFilePath);

                // Tagged with the path before loading, so a recycled view records which image it
                // now expects.
                holder.thumbnail.setTag(indexFilePath);
                // A null result leaves the thumbnail to the receiver created above.
                BitmapDrawable drawable = imageLoader.load(indexFilePath, receiver);

                if (drawable != null) {
                    // The image is available right away, so the view no longer
                    // needs to be tagged with the pending path.
                    holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        return row;
    }
}
