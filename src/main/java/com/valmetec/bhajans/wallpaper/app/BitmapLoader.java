package com.valmetec.bhajans.wallpaper.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads bitmaps from assets on a worker thread and delivers them through the handler, which is
 * bound to the thread that built the loader.
 */
public class BitmapLoader {

	static final String TAG = BitmapLoader.class.getName();
	final Handler handler = new Handler();

	private final LoaderWorker worker = new LoaderWorker(this);

	final ImageCache cache;
	final ArrayList requests;
	WeakReference contextRef = null;

	private Thread thread;

	// True from the start of a worker until it finds the queue empty; guarded by requests.
	private boolean working;

	private BitmapLoader(ImageCache cache, Context context) {
		this.thread = new Thread(this.worker);
		this.cache = cache;
		requests = new ArrayList();
		this.contextRef = new WeakReference(context);
	}

	public static BitmapLoader create(Context context) {
		return new BitmapLoader(new SoftImageCache(), context);
	}

	/**
	 * A cache hit returns a drawable at once. Otherwise the request is queued, null is returned
	 * and the callback fires later.
	 */
	public final BitmapDrawable load(String path, BitmapCallback callback) {

		if (cache.contains(path)) {

			Bitmap bmp = cache.get(path);
			// contains can be true while the bitmap has already been cleared.
			if (bmp != null) {

				return new BitmapDrawable(bmp);
			}
		}

		LoadRequest request = new LoadRequest(this, path, callback);
		synchronized (requests) {
			requests.add(request);

			// Restart the worker thread unless a worker is still to take requests
			if (!working) {

				working = true;
				if (thread.getState() == Thread.State.NEW) {

					thread.start();

				} else {

					// A finished thread cannot be restarted, and one that has found the queue
					// empty may not have ended yet, so a new one runs the same worker.
					thread = new Thread(worker);
					thread.start();
				}
			}
		}

		return null;
	}

	/**
	 * The oldest request, or null when there is none; the worker then ends, and the next load
	 * starts another.
	 */
	final LoadRequest takeRequest() {
		synchronized (requests) {
			working = requests.size() > 0;
			return working ? (LoadRequest) requests.remove(0) : null;
		}
	}
}
