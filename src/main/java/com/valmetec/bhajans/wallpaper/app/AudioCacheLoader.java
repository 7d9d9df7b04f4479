/*
 * Loads the saved audio cache from the app's private file on an IntentService worker thread and
 * reports the result by broadcast. The file name arrives in the FILENAME extra. When the file
 * exists it is read with AudioCacheMap.readFrom, and the resulting map travels back as a
 * Parcelable extra.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a cache from the app's private file FILENAME on its worker thread, as AudioCacheSaver
 * wrote it, and broadcasts LOADED with the cache (AUDIO_CACHE), or ERROR when the file cannot be
 * read. Both carry FILENAME. A file that does not exist yet holds an empty cache.
 */
public class AudioCacheLoader extends IntentService {

	/**
	 * Extra names are this prefix plus FILENAME or AUDIO_CACHE, the same as the ones
	 * AudioCacheSaver uses, so one FILENAME value names the same file for both services.
	 */
	private static final String EXTRA = "com.valmetec.bhajans.wallpaper.app.extra.";

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(EXTRA + "FILENAME");
		if (filename == null)
			return;
		Intent broadcastIntent = new Intent();
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA + "FILENAME", filename);
		// Resolves the name in the app's private files directory, the same place openFileOutput in
		// AudioCacheSaver writes to.
		File file = getFileStreamPath(filename);
		try {
			// Starts empty, so a missing file still ends in LOADED.
			AudioCacheMap cache = new AudioCacheMap();
			if (file.exists()) {
				DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
				try {
					cache = AudioCacheMap.readFrom(in);
				} finally {
					// Closing in finally releases the file even when readFrom throws partway.
					in.close();
				}
			}
			// The action is set only after the read succeeds, so an IOException from any step
			// leaves ERROR as the action.
			broadcastIntent.setAction("com.valmetec.bhajans.wallpaper.app.AudioCacheLoader.broadcast.LOADED");
			broadcastIntent.putExtra(EXTRA + "AUDIO_CACHE", cache);
		} catch (IOException e) {
			broadcastIntent.setAction("com.valmetec.bhajans.wallpaper.app.AudioCacheLoader.broadcast.ERROR");
		}
		sendBroadcast(broadcastIntent);
	}
}
