/*
 * Background loop that drains the loader's request queue until takeRequest returns null. Cached
 * bitmaps are delivered through DeliverCachedTask. Other paths are opened from the app's assets,
 * decoded, cached and delivered through DeliverDrawableTask. Both are posted to the loader's
 * handler.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

final class LoaderWorker implements Runnable {
	final BitmapLoader loader;

	LoaderWorker(BitmapLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		// The loader may start a new thread on this same worker before the old one ends; the lock
		// makes them run one at a time.
		synchronized (this) {

			while (true) {
				LoadRequest request = this.loader.takeRequest();

				if (request == null) {
					return;
				}

				if (this.loader.cache.contains(request.path)
						&& (this.loader.cache.get(request.path) != null)) {

					this.loader.handler.post(new DeliverCachedTask(this, request));
				} else {

					Context context = null;
					if (this.loader.contextRef != null) {
						context = (Context) this.loader.contextRef.get();
					}

					// If the context has been garbage-collected, the request is dropped without a
					// callback.
					if (context != null) {

						try {
							InputStream is = context.getResources().getAssets().open(request.path);
							try {
								Bitmap bmp = BitmapDecoder.decode(is);

								// A failed decode, or an IOException from opening the asset, drops
								// the request silently.
								if (bmp != null) {
									this.loader.cache.put(request.path, bmp);

									BitmapDrawable bmd = new BitmapDrawable(context.getResources(), bmp);
									this.loader.handler.post(new DeliverDrawableTask(this, request, bmd));
								}

							} finally {
								is.close();
							}
						} catch (IOException ioe) {

						}
					}

				}

			}
		}
	}
}
