/*
 * Saves a playlist to a private file as one JSON object and loads it back. A store built from a
 * Playlist captures that playlist's fields for write, and the empty constructor makes a target for
 * read to fill. read first buffers the whole file and then parses it. It checks the shared state
 * between chunks and between tracks, so a cancel from another thread stops it and may leave some
 * fields already overwritten.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes a playlist file: one JSON object with the playlist's id, name, folder,
 * current index, retrieval timestamp, flags and tracks. The playlist manager and its
 * onStartCommand share the <tt>state</tt> field, through which a read is cancelled.
 */
final class PlaylistFileStore {

	/**
	 * The state is package-visible and volatile so another class can set CANCELLED directly. Once
	 * read sees CANCELLED, it returns instead of moving to DONE.
	 */
	volatile TaskState state = TaskState.PENDING;

	/** When the playlist was retrieved, in milliseconds since the epoch. */
	long timestamp;

	String id;
	String name;
	String folder;
	List<AudioItem> tracks = new ArrayList<AudioItem>();
	int index = -1;
	int flags;

	/** A store to read into. */
	PlaylistFileStore() {
	}

	/** A store holding the playlist to write. */
	PlaylistFileStore(Playlist playlist) {
		id = playlist.getId();
		name = playlist.getName();
		folder = playlist.getFolder();
		// The track list is held exactly as getTracks returns it, with no copy made here.
		tracks = playlist.getTracks();
		index = playlist.getCurrentTrackIndex();
		timestamp = playlist.getTimestamp();
		flags = playlist.getFlags();
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	/**
	 * Reads the named file from the context's private files. A file that is not a playlist leaves
	 * the state at ERROR; a cancel leaves it at CANCELLED.
	 *
	 * @throws java.io.FileNotFoundException When there is no such file.
	 * @throws IOException When the file cannot be read.
	 */
	void read(Context context, String filename) throws IOException {
		if (isCancelled())
			return;
		state = TaskState.RUNNING;
		InputStream in = context.openFileInput(filename);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			// The whole file is read into memory first, so the JSON parser gets one complete
			// string.
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				// A cancel between chunks returns at once, and the finally block still closes the
				// stream.
				if (isCancelled())
					return;
				bytes.write(buffer, 0, count);
			}
		} catch (IOException ioe) {
			state = TaskState.ERROR;
			throw ioe;
		} finally {
			in.close();
		}
		try {
			// Every key is required. A missing or mistyped key throws JSONException and sets
			// ERROR, even though fields read before it have already been overwritten.
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			id = json.getString("id");
			name = json.getString("name");
			folder = json.getString("folder");
			index = json.getInt("index");
			timestamp = json.getLong("timestamp");
			flags = json.getInt("flags");
			JSONArray list = json.getJSONArray("tracks");
			// A fresh list replaces the old one, so tracks from an earlier read do not linger.
			tracks = new ArrayList<AudioItem>();
			for (int i = 0; i < list.length(); i++) {
				if (isCancelled())
					return;
				JSONObject track = list.getJSONObject(i);
				// Each track needs all seven keys. The type is the enum constant's name, just as
				// write stores it.
				tracks.add(new AudioItem(track.getString("uri"), track.getString("title"),
						track.getString("subtitle"), track.getString("artist"), track.getString("album"),
						track.getString("year"), TrackType.valueOf(track.getString("type"))));
			}
			if (!isCancelled())
				state = TaskState.DONE;
		} catch (JSONException e) {
			e.printStackTrace();
			state = TaskState.ERROR;
		}
	}

	/**
	 * Writes the playlist as JSON in UTF-8.
	 */
	void write(DataOutputStream out) throws IOException {
		try {
			JSONArray list = new JSONArray();
			for (AudioItem item : tracks) {
				JSONObject track = new JSONObject();
				track.put("uri", item.getUri());
				track.put("title", item.getTitle());
				track.put("subtitle", item.getSubtitle());
				track.put("artist", item.getArtist());
				track.put("album", item.getAlbum());
				track.put("year", item.getYear());
				track.put("type", item.getType().name());
				list.put(track);
			}
			JSONObject json = new JSONObject();
			json.put("id", id);
			json.put("name", name);
			json.put("folder", folder);
			json.put("index", index);
			json.put("timestamp", timestamp);
			json.put("flags", flags);
			json.put("tracks", list);
			// The text is encoded as UTF-8, matching the decoding in read. The caller keeps
			// ownership of out and closes it.
			out.write(json.toString().getBytes("UTF-8"));
		} catch (JSONException je) {
			// JSON errors are wrapped so callers handle only IOException.
			throw new IOException(je);
		}
	}
}
