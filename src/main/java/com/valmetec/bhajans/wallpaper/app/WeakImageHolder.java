/*
 * Holds an ImageView through a weak reference and asks the pager to mark that view active or
 * inactive. If the view has been collected or no pager is set, showImage and hideImage do nothing.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.widget.ImageView;

import java.lang.ref.WeakReference;

public final class WeakImageHolder {

	PhotoViewPager pager = null;
	
	private WeakReference viewRef = null;
	
	public WeakImageHolder(PhotoViewPager pager) {
		this.pager = pager;
		setView(null);
	}
	
	private ImageView getView() {
		ImageView ret = null;
		if (viewRef != null)
			ret = (ImageView)viewRef.get();
		return ret;
	}
	public final void setView(ImageView v) {
		// Each call replaces the previous reference, and passing null clears it.
		viewRef = new WeakReference(v);
	}
	
	
	public final void showImage() {
		// activates the image on screen
		 ImageView v = getView();
		 if (v != null && pager != null) {
			 pager.setImageActive(v, true);
		 }
	}
	
	
	public final void hideImage() {
		// deactivates the image on screen
		ImageView v = getView();
		if (v != null && pager != null) {
			pager.setImageActive(v, false);
		}
	}
	
}
