/*
 * Posted to the loader's handler to hand a drawable the worker has just decoded to the request's
 * callback. A request without a callback is dropped.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.graphics.drawable.BitmapDrawable;

final class DeliverDrawableTask implements Runnable {
	final LoaderWorker worker;
	final LoadRequest request;
	final BitmapDrawable drawable;

	DeliverDrawableTask(LoaderWorker worker, LoadRequest request, BitmapDrawable drawable) {
		this.worker = worker;
		this.request = request;
		this.drawable = drawable;
	}

	@Override
	public final void run() {
		if (this.request.callback != null)
			this.request.callback.onBitmapLoaded(this.drawable);
	}
}
