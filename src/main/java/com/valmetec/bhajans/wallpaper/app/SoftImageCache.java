/*
 * Maps paths to soft references, so bitmaps may be reclaimed under memory pressure while their
 * keys remain.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class SoftImageCache implements ImageCache {

	private final HashMap entries = new HashMap();

	@Override
	public final Bitmap get(String key) {
		// After reclamation, contains still returns true but this returns null; the loader's
		// callers check for null.
		return (Bitmap) ((SoftReference) entries.get(key)).get();
	}

	@Override
	public final void put(String key, Bitmap bmp) {
		entries.put(key, new SoftReference(bmp));
	}

	@Override
	public final boolean contains(String key) {
		return entries.containsKey(key);
	}
}
