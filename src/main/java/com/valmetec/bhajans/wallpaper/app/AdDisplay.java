/*
 * Abstract contract for ad displays: a caller first loads an ad into a ViewGroup with load, then
 * shows it with show, and each reports success through its boolean result. The protected hooks for
 * enabled state, view attachment and ad size are left for subclasses.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in base for ad displays. No ad network is part of this build: the only
 * implementations are DisabledBannerAds and DisabledInterstitialAds, which show nothing.
 */
public abstract class AdDisplay {

	protected abstract boolean isEnabled();

	protected abstract boolean attachAdView(Activity activity, View adView);

	protected abstract int getAdWidth();

	protected abstract int getAdHeight();

	/**
	 * Loads an ad into viewGroup. Returns true if an ad was loaded.
	 */
	public abstract boolean load(Activity activity, ViewGroup viewGroup,
			AdConfig config);

	/**
	 * Shows a loaded ad. Returns true if one was shown.
	 */
	public abstract boolean show(Activity activity);

}
