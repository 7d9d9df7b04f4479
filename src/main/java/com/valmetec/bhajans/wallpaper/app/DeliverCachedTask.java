/*
 * Posted to the loader's handler when the worker finds the requested bitmap already cached. It
 * reads the bitmap again and hands a new drawable to the callback.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class DeliverCachedTask implements Runnable {
	final LoaderWorker worker;
	final LoadRequest request;

	DeliverCachedTask(LoaderWorker worker, LoadRequest request) {
		this.worker = worker;
		this.request = request;
	}

	@Override
	public final void run() {
		if (this.request.callback != null) {
			Bitmap bmp = this.worker.loader.cache.get(this.request.path);
			// The cache holds soft references, so the bitmap may have been reclaimed since the
			// worker checked it. In that case the callback is never called.
			if (bmp != null)
				this.request.callback.onBitmapLoaded(new BitmapDrawable(bmp));
		}
	}
}
