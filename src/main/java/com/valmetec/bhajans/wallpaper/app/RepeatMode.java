package com.valmetec.bhajans.wallpaper.app;

/**
 * What a playlist does when a track finishes.
 */
public enum RepeatMode {

	// move on, and stop after the last track
	OFF,

	// play the finished track again
	ONE_TRACK,

	// move on, and start over after the last track
	ALL_TRACKS
}
