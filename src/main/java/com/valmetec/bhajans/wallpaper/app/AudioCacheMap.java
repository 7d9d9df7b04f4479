/*
 * Holds the audio cache as a HashMap from track URI to CacheItem. Setters create entries on demand
 * through entry(), and setStatus notifies the single listener. The same five fields are written in
 * the same order to a Parcel (writeToParcel and CREATOR) and to a data stream (writeTo and
 * readFrom), and each reader must follow its writer's order.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache as a map from track URI to CacheItem. It travels in intents (Parcelable) and is
 * written to and read from the cache file (writeTo, readFrom). The listener is neither parcelled
 * nor saved. The methods are synchronized, because the saver writes the map out on its own thread.
 */
final class AudioCacheMap implements AudioCache, Parcelable {

	// The cache nobody holds yet. AudioCacheService replaces it with a cache of its own.
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * Reads the fields in the order writeToParcel writes them: key, path, status name, progress,
	 * then completed as 0 or 1. The rebuilt map has no listener.
	 */
	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap map = new AudioCacheMap();
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				CacheItem item = map.entry(in.readString());
				item.path = in.readString();
				item.status = CacheState.valueOf(in.readString());
				item.progress = in.readInt();
				item.completed = in.readInt() != 0;
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	/**
	 * At most one listener; setListener replaces the previous one, and null turns notifications
	 * off.
	 */
	private CacheListener listener;

	// The entry for key, added with status NONE when the map does not hold it yet.
	private CacheItem entry(String key) {
		// This is not synchronized itself. It is called only from synchronized setters, or on a
		// new map in readFrom and CREATOR before any other thread can see that map.
		CacheItem item = items.get(key);
		if (item == null) {
			item = CacheItem.empty();
			items.put(key, item);
		}
		return item;
	}

	@Override
	public final synchronized boolean contains(String key) {
		return items.containsKey(key);
	}

	// The entry itself, so later changes show in it. An unknown key gives a new empty item.
	@Override
	public final synchronized CacheItem getItem(String key) {
		CacheItem item = items.get(key);
		return item != null ? item : CacheItem.empty();
	}

	// The app's cache directory on external storage.
	@Override
	public final String getCacheDirPath() {
		// The directory depends only on the external storage root, so it needs no lock.
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.valmetec.bhajans.wallpaper.app/cache/audio").getPath();
	}

	@Override
	public final synchronized boolean isCached(String key) {
		CacheItem item = items.get(key);
		// An entry that exists but is incomplete, or complete with an empty path, does not count
		// as cached.
		return item != null && item.completed && item.path.length() > 0;
	}

	@Override
	public final synchronized void setCompleted(String key, boolean completed) {
		entry(key).completed = completed;
	}

	@Override
	public final synchronized void setProgress(String key, int progress) {
		entry(key).progress = progress;
	}

	// The listener hears of a status only when it changes.
	@Override
	public final synchronized void setStatus(String key, CacheState status) {
		CacheItem item = entry(key);
		// Repeating the same status is silent. The listener runs on the calling thread while this
		// map's lock is held.
		if (item.status != status) {
			item.status = status;
			if (listener != null)
				listener.onStatusChanged(key, status);
		}
	}

	@Override
	public final synchronized void setProgressAndStatus(String key, int progress, CacheState status) {
		// Both calls run under the one lock, which is reentrant. The listener therefore sees the
		// new progress when setStatus reports the status.
		setProgress(key, progress);
		setStatus(key, status);
	}

	@Override
	public final synchronized void setPath(String key, String path) {
		// A null path is stored as "", which isCached treats as having no file.
		entry(key).path = path != null ? path : "";
	}

	@Override
	public final synchronized CacheState getStatus(String key) {
		CacheItem item = items.get(key);
		return item != null ? item.status : CacheState.NONE;
	}

	@Override
	public final synchronized String getPath(String key) {
		CacheItem item = items.get(key);
		return item != null ? item.path : "";
	}

	@Override
	public final String getTempPath(String key) {
		// Reads no map state, so it is not synchronized.
		return new File(getCacheDirPath(), getFileName(key)).getPath();
	}

	/**
	 * The last segment of the URI, behind the hash of the whole URI, so two tracks of the same
	 * name from different places do not share a file.
	 */
	@Override
	public final String getFileName(String key) {
		String name = Uri.parse(key).getLastPathSegment();
		// For a key whose path ends in song.mp3 the name is the hex of key.hashCode(), then
		// "_song.mp3". A negative hash becomes eight hex digits with no minus sign, and a URI with
		// no path segment gives the hex alone.
		return Integer.toHexString(key.hashCode()) + (name != null ? "_" + name : "");
	}

	@Override
	public final synchronized void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public final synchronized void writeToParcel(Parcel out, int flags) {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			CacheItem item = e.getValue();
			out.writeString(e.getKey());
			out.writeString(item.path);
			out.writeString(item.status.name());
			out.writeInt(item.progress);
			out.writeInt(item.completed ? 1 : 0);
		}
	}

	// Writes the entries as AudioCacheSaver stores them; readFrom reads them back.
	final synchronized void writeTo(DataOutputStream out) throws IOException {
		// writeUTF throws UTFDataFormatException, which is an IOException, when a string encodes
		// to more than 65535 bytes. AudioCacheSaver turns that into ERROR.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			CacheItem item = e.getValue();
			out.writeUTF(e.getKey());
			out.writeUTF(item.path);
			out.writeUTF(item.status.name());
			out.writeInt(item.progress);
			out.writeBoolean(item.completed);
		}
	}

	static AudioCacheMap readFrom(DataInputStream in) throws IOException {
		AudioCacheMap map = new AudioCacheMap();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			// A key that repeats in the stream goes through entry() to the same item, so the later
			// record wins.
			CacheItem item = map.entry(in.readUTF());
			item.path = in.readUTF();
			item.status = CacheState.valueOf(in.readUTF());
			item.progress = in.readInt();
			item.completed = in.readBoolean();
		}
		return map;
	}
}
