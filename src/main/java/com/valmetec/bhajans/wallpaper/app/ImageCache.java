/*
 * Path-keyed bitmap store that the loader checks before decoding and fills after decoding.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.graphics.Bitmap;

public abstract interface ImageCache {

	public abstract Bitmap get(String path);

	public abstract void put(String path, Bitmap bitmap);

	public abstract boolean contains(String path);
}
