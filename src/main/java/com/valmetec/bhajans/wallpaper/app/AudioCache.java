/*
 * Declares the operations on the audio cache, keyed by track URI, that AudioCacheMap implements.
 * The setters each change one part of an entry, while getTempPath and getFileName work out a
 * download location from the key alone, without looking the entry up.
 */
package com.valmetec.bhajans.wallpaper.app;

/**
 * The audio cache: an entry per track URI (the key) with the file it is downloaded to, its status
 * and its progress.
 */
interface AudioCache {

	boolean contains(String key);

	CacheItem getItem(String key);

	// The directory the cached files are kept in.
	String getCacheDirPath();

	// True when the entry's download is complete and it has a file.
	boolean isCached(String key);

	void setCompleted(String key, boolean completed);

	void setProgress(String key, int progress);

	void setStatus(String key, CacheState status);

	void setProgressAndStatus(String key, int progress, CacheState status);

	void setPath(String key, String path);

	CacheState getStatus(String key);

	String getPath(String key);

	// The file a download of the key goes to.
	String getTempPath(String key);

	// The name of that file within the cache directory.
	String getFileName(String key);

	void setListener(CacheListener listener);
}
