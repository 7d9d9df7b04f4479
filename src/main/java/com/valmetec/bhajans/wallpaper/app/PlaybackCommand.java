/*
 * Pairs each MediaPlayer call with the set of PlayerState values it may be made in. A caller asks
 * isAllowedIn with the player's current state before issuing the call. Queries and settings such
 * as IS_PLAYING and SET_VOLUME are allowed in almost every state. START, PAUSE and SEEK_TO need a
 * prepared player.
 */
package com.valmetec.bhajans.wallpaper.app;

import java.util.EnumSet;

import static com.valmetec.bhajans.wallpaper.app.PlayerState.ERROR;
import static com.valmetec.bhajans.wallpaper.app.PlayerState.IDLE;
import static com.valmetec.bhajans.wallpaper.app.PlayerState.INITIALIZED;
import static com.valmetec.bhajans.wallpaper.app.PlayerState.PAUSED;
import static com.valmetec.bhajans.wallpaper.app.PlayerState.PLAYBACK_COMPLETED;
import static com.valmetec.bhajans.wallpaper.app.PlayerState.PREPARED;
import static com.valmetec.bhajans.wallpaper.app.PlayerState.PREPARING;
import static com.valmetec.bhajans.wallpaper.app.PlayerState.STARTED;
import static com.valmetec.bhajans.wallpaper.app.PlayerState.STOPPED;

/**
 * The calls PlaybackController passes to its MediaPlayer, each with the player states it is
 * valid in, as the MediaPlayer state diagram gives them. A call outside its states would put a
 * real player into its error state.
 */
public enum PlaybackCommand {

	// no call yet; valid in no state
	NONE(EnumSet.noneOf(PlayerState.class)),

	SET_DATA_SOURCE(EnumSet.of(IDLE)),

	PREPARE(EnumSet.of(INITIALIZED, STOPPED)),

	PREPARE_ASYNC(EnumSet.of(INITIALIZED, STOPPED)),

	START(EnumSet.of(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),

	PAUSE(EnumSet.of(STARTED, PAUSED, PLAYBACK_COMPLETED)),

	STOP(EnumSet.of(PREPARED, STARTED, STOPPED, PAUSED, PLAYBACK_COMPLETED)),

	SEEK_TO(EnumSet.of(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),

	GET_CURRENT_POSITION(EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),

	GET_DURATION(EnumSet.of(PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),

	IS_PLAYING(EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),

	SET_LOOPING(EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),

	SET_VOLUME(EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),

	// valid in every state while the player exists, the error state included
	RESET(EnumSet.of(IDLE, ERROR, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, PLAYBACK_COMPLETED, PAUSED)),

	/**
	 * allOf covers every PlayerState constant, so no state ever refuses RELEASE.
	 */
	RELEASE(EnumSet.allOf(PlayerState.class));

	/**
	 * Each constant holds its own set, fixed at construction.
	 */
	private final EnumSet<PlayerState> allowedStates;

	PlaybackCommand(EnumSet<PlayerState> allowedStates) {
		this.allowedStates = allowedStates;
	}

	// NONE is only the starting value, not a call.
	public final boolean isValid() {
		return this != NONE;
	}

	public final boolean isAllowedIn(PlayerState state) {
		// For NONE the set is empty, so every state gives false. Likewise START in STOPPED gives
		// false, since a stopped player must be prepared again.
		return allowedStates.contains(state);
	}
}
