/*
 * Forwards every cache status change, together with its entry key, straight to
 * AudioCacheService.broadcastStatusChange. It holds nothing but the service.
 */
package com.valmetec.bhajans.wallpaper.app;

/**
 * Attached by AudioCacheService to the cache it creates: every status change goes out as a
 * STATUS_CHANGE broadcast.
 */
final class ServiceCacheListener implements CacheListener {

	final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public final void onStatusChanged(String key, CacheState status) {
		service.broadcastStatusChange(key, status);
	}
}
