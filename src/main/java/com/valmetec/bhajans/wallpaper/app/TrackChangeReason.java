package com.valmetec.bhajans.wallpaper.app;

/**
 * Why a playlist moves to another track. Repeat one only holds a track that finished by itself.
 */
public enum TrackChangeReason {

	// the user asked for the next track
	MANUAL,

	// the track played to its end
	COMPLETED
}
