/*
 * Empty marker type; PlaybackController keeps an optional reference but calls nothing on it.
 */
package com.valmetec.bhajans.wallpaper.app;

public interface StateObserver {
}
