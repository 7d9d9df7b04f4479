/*
 * Prepared callback that moves the PlaybackController from PREPARING to PREPARED, then passes the
 * event to the optional prepared listener.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener {

	final PlaybackController playback;

	
	PreparedForwarder(PlaybackController playback) {
		this.playback = playback;
	}
	
	@Override
	public final void onPrepared(MediaPlayer mediaPlayer) {
		// The state changes first, so the listener already sees PREPARED.
		playback.setState(PlayerState.PREPARED);
		if (playback.preparedListener != null)
			playback.preparedListener.onPrepared(mediaPlayer);
	}

}
