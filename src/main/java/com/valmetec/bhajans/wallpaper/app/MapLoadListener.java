/*
 * Passes each key and status unchanged to broadcastStatusChange on the receiver's service, keeping
 * no state of its own.
 */
package com.valmetec.bhajans.wallpaper.app;

/**
 * Attached to a cache loaded from a file, once the loader receiver has made it the service's
 * cache: every status change goes out as a STATUS_CHANGE broadcast of that service.
 */
final class MapLoadListener implements CacheListener {

	final AudioCacheService.AudioCacheLoaderReceiver receiver;

	MapLoadListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void onStatusChanged(String key, CacheState status) {
		receiver.service.broadcastStatusChange(key, status);
	}
}
