/*
 * Blinks something by running a toggle every 500 ms. RepeatingTask runs the toggle, then reposts
 * itself on the shared handler for as long as running is true.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.os.Handler;

/**
 * Runs a toggle task again and again, one interval apart, while running is set. Audio43327 posts
 * task on handler to start it and removes it to stop it.
 */
final class VisibilityToggler {

	/**
	 * Made with no Looper argument, so it uses the constructing thread's Looper, and every toggle
	 * runs on that thread.
	 */
	final Handler handler = new Handler();

	// Half a second between toggles.
	final long interval = 500;

	/**
	 * Read after each toggle; clearing it lets the current run finish and posts no further run.
	 */
	boolean running;

	// Runs the toggle and posts itself again while running.
	final Runnable task;

	VisibilityToggler(Runnable toggle) {
		task = new RepeatingTask(this, toggle);
	}

	/**
	 * Runs the wrapped toggle, then posts itself for the next one.
	 */
	static final class RepeatingTask implements Runnable {

		final VisibilityToggler toggler;
		final Runnable toggle;

		RepeatingTask(VisibilityToggler toggler, Runnable toggle) {
			this.toggler = toggler;
			this.toggle = toggle;
		}

		@Override
		public final void run() {
			toggle.run();
			if (toggler.running)
				toggler.handler.postDelayed(this, toggler.interval);
		}
	}
}
