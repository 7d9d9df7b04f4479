/*
 * Ties an asset path to its loader and to the callback to notify once the bitmap is ready.
 */
package com.valmetec.bhajans.wallpaper.app;

final class LoadRequest {

	final BitmapLoader loader;
	final String path;
	final BitmapCallback callback;

	public LoadRequest(BitmapLoader loader, String path, BitmapCallback callback) {
		this.loader = loader;
		this.path = path;
		this.callback = callback;
	}
}
