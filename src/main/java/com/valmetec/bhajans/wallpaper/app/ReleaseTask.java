package com.valmetec.bhajans.wallpaper.app;

import android.media.MediaPlayer;

final class ReleaseTask implements Runnable {

	private MediaPlayer p;

	ReleaseTask(MediaPlayer p) {
		this.p = p;
	}

	@Override
	public final void run() {
		// The reference is cleared after release, so repeated runs release at most once.
		if (p != null) {
			p.release();
			p = null;
		}
	}

}
