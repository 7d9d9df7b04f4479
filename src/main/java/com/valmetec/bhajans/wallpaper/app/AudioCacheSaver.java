/*
 * Saves an AudioCacheMap on an IntentService worker thread. The map arrives as a Parcelable extra,
 * is written with writeTo into the app's private file, and the outcome is broadcast for anyone
 * waiting on the save. AudioCacheLoader reads the same file back.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the cache it is given (AUDIO_CACHE) to the app's private file FILENAME on its worker
 * thread, then broadcasts SAVED, or ERROR when the file cannot be written. Both carry FILENAME.
 */
public class AudioCacheSaver extends IntentService {

	private static final String EXTRA = "com.valmetec.bhajans.wallpaper.app.extra.";

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(EXTRA + "FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra(EXTRA + "AUDIO_CACHE");
		// A missing name or cache ends the request with no broadcast at all.
		if (filename == null || cache == null)
			return;
		String result = "SAVED";
		try {
			// MODE_PRIVATE replaces any earlier contents of the file rather than appending to
			// them.
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
					openFileOutput(filename, MODE_PRIVATE)));
			try {
				cache.writeTo(out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			result = "ERROR";
		}
		// The action name ends in SAVED or ERROR.
		Intent broadcastIntent = new Intent("com.valmetec.bhajans.wallpaper.app.AudioCacheSaver.broadcast." + result);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA + "FILENAME", filename);
		sendBroadcast(broadcastIntent);
	}
}
