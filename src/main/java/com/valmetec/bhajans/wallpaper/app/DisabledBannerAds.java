/*
 * No-op banner AdDisplay: it reports itself disabled, attaches and loads nothing, and has zero
 * width and height, so every method returns false or 0.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledBannerAds extends AdDisplay {

	@Override
	protected final boolean isEnabled() {
		return false;
	}

	@Override
	protected final boolean attachAdView(Activity activity, View adView) {
		return false;
	}

	@Override
	protected final int getAdWidth() {
		return 0;
	}

	@Override
	protected final int getAdHeight() {
		return 0;
	}

	/**
	 * Load and show ignore their arguments and always return false.
	 */
	@Override
	public final boolean load(Activity activity, ViewGroup viewGroup,
			AdConfig config) {
		return false;
	}

	@Override
	public final boolean show(Activity activity) {
		return false;
	}

}
