/*
 * Error callback that marks the PlaybackController as ERROR, then lets the optional error listener
 * decide whether the error counts as handled.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener {

	final PlaybackController playback;

	
	ErrorForwarder(PlaybackController playback) {
		this.playback = playback;
	}
	
	@Override
	public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

		playback.setState(PlayerState.ERROR);
		// Without a listener it returns false, which MediaPlayer treats as unhandled and follows
		// with a completion callback.
		return (playback.errorListener != null) ? playback.errorListener.onError(mediaPlayer, what, extra) : false;
	}

}
