/*
 * Holds the cache key fromUri and the file name used in messages, and is run by FileDeleteTask on
 * the UI thread once File.delete has returned. On success the entry is updated before the
 * broadcast, so a receiver of DELETED already finds it READY.
 */
package com.valmetec.bhajans.wallpaper.app;

/**
 * Finishes AudioCacheService.deleteCache once the file is gone: the entry is no longer complete,
 * goes back to READY, and DELETED is broadcast. A file that could not be deleted leaves the entry
 * as it was and is reported as an ERROR.
 */
final class FileDeleteCallback {

	final AudioCacheService service;
	final String fromUri;
	final String filename;

	FileDeleteCallback(AudioCacheService service, String fromUri, String filename) {
		this.service = service;
		this.fromUri = fromUri;
		this.filename = filename;
	}

	final void onDeleteFinished(boolean deleted) {
		if (deleted) {
			service.setCompleted(fromUri, false);
			service.setStatus(fromUri, CacheState.READY);
			service.broadcastDeleted(fromUri, filename);
		} else {
			service.broadcastErrorMessage(filename, service.getString(R.string.cache_error_delete, filename));
		}
	}
}
