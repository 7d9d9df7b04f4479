/*
 * Turns a track time in milliseconds into the clock text of the time labels, leaving out the hours
 * field below one hour.
 */
package com.valmetec.bhajans.wallpaper.app;

/**
 * Formats track times for the time labels.
 */
final class TimeFormat {

	private TimeFormat() {
	}

	/**
	 * Milliseconds as m:ss, or h:mm:ss from one hour on. Example: 65000 gives "1:05" and 3725000
	 * gives "1:02:05". Negative times count as 0.
	 */
	static String format(int millis) {
		int seconds = Math.max(millis, 0) / 1000;
		int hours = seconds / 3600;
		// Minutes wrap at 60 because whole hours went to hours: 3725 s gives 62 minutes, which
		// wraps to 2.
		int minutes = (seconds / 60) % 60;
		seconds = seconds % 60;
		if (hours > 0)
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		return String.format("%d:%02d", minutes, seconds);
	}
}
