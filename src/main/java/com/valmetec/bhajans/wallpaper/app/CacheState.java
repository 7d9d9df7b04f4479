/*
 * Download and playback share one enum, so an entry's single status field passes from one group to
 * the other.
 */
package com.valmetec.bhajans.wallpaper.app;

/**
 * The state of one cache entry: its download (QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR),
 * and, for a track being heard, its playback (PLAYING, STREAMING, PAUSED, STOPPED). NONE is the
 * state of a key the cache does not hold, READY that of an entry with nothing going on.
 */
enum CacheState {
	NONE,
	READY,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR,
	PLAYING,
	STREAMING,
	PAUSED,
	STOPPED
}
