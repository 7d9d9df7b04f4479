package com.valmetec.bhajans.wallpaper.app;

import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.SoftReference;

/**
 * Draws only if the view still carries the expected tag, compared ignoring case. A null or
 * non-String tag skips drawing.
 */
public final class TaggedBitmapCallback implements BitmapCallback {
	
	//
	// this optimization avoids drawing bitmap to views having a tag that is
	// not expected, usually because the view was recycled (and therefore a
	// new bitmap was requested with a new tag, most probably different from
	// the one received)
	//
	// note: 
	//		- the tag is set to null once bitmap has been drawn
	//
	
	private final SoftReference viewRef;
	private final String expectedTag;
	
	public TaggedBitmapCallback(PhotoPagerImageView view, String tag) {
		this.viewRef = new SoftReference(view);
		this.expectedTag = tag;
	}
	
	@Override
	public final void onBitmapLoaded(BitmapDrawable drawable) {
		Object tag;
		String tagStr;
		boolean proceed;
		PhotoPagerImageView view = (PhotoPagerImageView)viewRef.get(); 
		if (view != null) {
			if ((tag = view.getTag()) != null && (tag instanceof String)) {
				tagStr = (String)tag;
				proceed = (tagStr != null) ? tagStr.equalsIgnoreCase(this.expectedTag) : true;
				if (proceed) {
					view.setImageBitmapReset(drawable.getBitmap());
					// A cleared tag makes any later callback for this view skip drawing.
					view.setTag(null);
				}
			}
		}
	}
}
