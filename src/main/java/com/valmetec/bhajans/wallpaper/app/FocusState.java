package com.valmetec.bhajans.wallpaper.app;

/**
 * How much of the audio focus the audio service holds.
 */
public enum FocusState {

	// no focus, and playback must not sound
	NoFocusNoDuck,

	// no focus, but playback may go on at a low volume
	NoFocusCanDuck,

	// full focus
	Focused
}
