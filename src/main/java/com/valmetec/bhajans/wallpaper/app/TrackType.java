/*
 * Tells a recording with a length apart from a live stream.
 */
package com.valmetec.bhajans.wallpaper.app;

/**
 * The kind of a track. The names are the values of the track types array
 * (R.array.Audio43327_track_types) and of the saved playlist file.
 */
public enum TrackType {

	// a recording with a length, bundled or remote
	AUDIO,

	// a live stream, which has no length and cannot be cached or set as a ringtone
	LIVE_STREAM;

	/**
	 * True only for LIVE_STREAM, false for AUDIO.
	 */
	public final boolean isLiveStream() {
		return this == LIVE_STREAM;
	}
}
