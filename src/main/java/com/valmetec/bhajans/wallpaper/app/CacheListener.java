/*
 * Implemented by whatever needs to follow each per-key status change of an audio cache.
 */
package com.valmetec.bhajans.wallpaper.app;

/**
 * Told by an AudioCache whenever the status of one of its entries changes.
 */
interface CacheListener {

	void onStatusChanged(String key, CacheState status);
}
