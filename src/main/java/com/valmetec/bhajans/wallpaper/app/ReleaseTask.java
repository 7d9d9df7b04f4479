/*
 * Runnable that releases one MediaPlayer on another thread; PlaybackController starts it when a
 * release happens during PREPARING.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.media.MediaPlayer;

final class ReleaseTask implements Runnable {

	private MediaPlayer mediaPlayer;

	ReleaseTask(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	@Override
	public final void run() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Clearing the field makes a second run do nothing.
			mediaPlayer = null;
		}
	}

}
