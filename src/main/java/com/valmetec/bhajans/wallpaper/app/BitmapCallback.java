/*
 * Receives the drawable from a bitmap load that was not served immediately.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.graphics.drawable.BitmapDrawable;

public abstract interface BitmapCallback {

	public abstract void onBitmapLoaded(BitmapDrawable drawable);
}
