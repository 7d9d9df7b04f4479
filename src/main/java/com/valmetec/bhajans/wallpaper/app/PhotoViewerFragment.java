/*
 * Keeps everything in its arguments bundle, built by newInstance, so a recreated fragment rebuilds
 * the same page. onCreateView fills in the title and caption, tags the image view with the photo
 * path and asks BitmapLoader for the photo. It then opens or closes the caption panel.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One page of the photo viewer: the photo, loaded from assets, with its title and caption in a
 * sliding panel along the bottom.
 */
public final class PhotoViewerFragment extends Fragment {
    private static final String ARG_PHOTO_PATH = "photo_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_VISIBLE = "visible";
    /**
     * The animatePanel flag is stored under this key; newInstance and onCreateView both use the
     * constant, so they stay in step.
     */
    private static final String ARG_ANIMATE_PANEL = "viewer_option";

    /**
     * visible opens the title and caption panel; animatePanel makes it slide in rather than
     * appear in place.
     */
    public static PhotoViewerFragment newInstance(String photoPath, String title, String caption,
                                                  boolean visible, boolean animatePanel) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();

        args.putString(ARG_PHOTO_PATH, photoPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_VISIBLE, visible);
        args.putBoolean(ARG_ANIMATE_PANEL, animatePanel);
        // Set here, before the fragment is ever added to a manager.
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The asset path of this page's photo.
     */
    public final String getPhotoPath() {
        // Read from the arguments, so it works even before onCreateView; the viewer calls it for
        // the shown page.
        return getArguments().getString(ARG_PHOTO_PATH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer, container, false);

        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));

        PhotoPagerImageView photo = (PhotoPagerImageView) view.findViewById(R.id.photo);
        String photoPath = args.getString(ARG_PHOTO_PATH);

        // Tagged with the path before loading, so the callback draws only what this view expects.
        photo.setTag(photoPath);
        BitmapDrawable drawable = BitmapLoader.create(getActivity())
                .load(photoPath, new TaggedBitmapCallback(photo, photoPath));

        // When load hands back a drawable right away, it is shown now and the tag is cleared,
        // marking the view as already drawn.
        if (drawable != null) {
            photo.setImageBitmapReset(drawable.getBitmap());
            photo.setTag(null);
        }

        SlidingPanel panel = (SlidingPanel) view.findViewById(R.id.caption_panel);
        panel.setOpen(args.getBoolean(ARG_VISIBLE), args.getBoolean(ARG_ANIMATE_PANEL));

        return view;
    }
}
