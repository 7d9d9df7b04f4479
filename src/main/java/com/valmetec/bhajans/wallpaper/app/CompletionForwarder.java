/*
 * Completion callback that PlaybackController installs on its MediaPlayer; it records
 * PLAYBACK_COMPLETED, then hands the event to the controller's optional completion listener.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener {

	final PlaybackController playback;

	
	CompletionForwarder(PlaybackController playback) {
		this.playback = playback;
	}

	@Override
	public final void onCompletion(MediaPlayer mediaPlayer) {
		// The state is set first, so the external listener already sees the completed state.
		playback.setState(PlayerState.PLAYBACK_COMPLETED);
		if (playback.completionListener != null)
			playback.completionListener.onCompletion(mediaPlayer);
	}

}
