/*
 * A plain holder whose package-visible fields are set directly by the code that owns the cache.
 * The two getters only read them, and empty() gives the default entry with path as an empty string
 * rather than null.
 */
package com.valmetec.bhajans.wallpaper.app;

/**
 * One entry of the audio cache: the file the track is kept in, its status, the download progress
 * in percent and whether the file is complete.
 */
final class CacheItem {

	String path = "";
	CacheState status = CacheState.NONE;
	int progress;
	boolean completed;

	/**
	 * A new entry with no file, status NONE and nothing downloaded. It stands for keys the cache
	 * does not hold.
	 */
	static CacheItem empty() {
		return new CacheItem();
	}

	final CacheState getStatus() {
		return status;
	}

	final boolean isCompleted() {
		return completed;
	}
}
