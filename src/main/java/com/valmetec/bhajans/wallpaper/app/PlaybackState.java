package com.valmetec.bhajans.wallpaper.app;

/**
 * The playback state of the audio service, as sent in its STATE_CHANGED broadcast and kept by
 * the playlist it plays. The names are sent and stored, so they must not change.
 */
public enum PlaybackState {

	// nothing loaded, or playback stopped
	Stopped,

	// a track is being prepared
	Preparing,

	// a track is playing
	Playing,

	// a prepared track is paused
	Paused
}
