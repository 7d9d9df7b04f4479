/*
 * Gives static, read-only access to the saved podcast playback mode, and the class cannot be
 * instantiated.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the user's podcast settings from the default shared preferences.
 */
final class PodcastPreferences {

	/** Key of the playback mode, stored as the name of a PlaybackMode constant. */
	static final String PLAYBACK_MODE = "playback_mode";

	private PodcastPreferences() {
	}

	/**
	 * Returns the stored playback mode, or STREAM when none is stored.
	 *
	 * @param context The context whose preferences are read.
	 * @return The playback mode.
	 */
	static PlaybackMode getPlaybackMode(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The stored string must exactly match a PlaybackMode constant's name, or valueOf throws
		// IllegalArgumentException. Only the STREAM default is certain to parse.
		return PlaybackMode.valueOf(pref.getString(PLAYBACK_MODE, PlaybackMode.STREAM.name()));
	}
}
