/*
 * Assembles a Playlist from up to three inputs: tracks it is given, the file names in an assets
 * folder, and parallel resource arrays that replace or extend those tracks. The setters only
 * record inputs and return the builder for chaining. build merges the inputs in that order and
 * then applies the play order and repeat mode. A volatile state moves from PENDING to RUNNING and
 * then to DONE, ERROR or CANCELLED. cancel may come from another thread, and build checks it
 * before starting, once per resource track, and before making the playlist.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds playlists. A playlist's id is the assets folder its bundled tracks are in.
 * <p>
 * The activity builds the playlist of a source folder: <tt>new PlaylistExpander(context)</tt>,
 * then <tt>setSource</tt>, <tt>setFormat</tt>, <tt>setPlayOrder</tt>, <tt>setRepeatMode</tt>,
 * <tt>setOwner</tt> and <tt>build</tt>. The playlist manager expands a playlist with tracks from
 * resource arrays: <tt>new PlaylistExpander(id, name)</tt>, then <tt>withTracks</tt>,
 * <tt>withIndex</tt>, <tt>withTimestamp</tt>, <tt>withFlags</tt>, <tt>withResources</tt> and
 * <tt>build</tt>. A build can be cancelled from another thread, and then returns null.
 */
final class PlaylistExpander {

	/**
	 * The field is volatile, so a cancel set on another thread is seen by the loops in build
	 * without locking.
	 */
	private volatile TaskState state = TaskState.PENDING;

	private Context context;
	private String source;
	/**
	 * These defaults apply when the matching setter is never called.
	 */
	private InputOutputFormat format = InputOutputFormat.AUTOMATIC;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;

	private String id;
	private String name;
	private List<AudioItem> tracks;
	private int index = -1;
	private long timestamp;
	private int flags;
	private String[] files;
	private String[] titles;
	private String[] descriptions;
	private String[] trackTypes;

	/**
	 * Starts the playlist of a source folder in the assets of the given context.
	 */
	PlaylistExpander(Context context) {
		this.context = context;
	}

	/**
	 * Starts the expansion of the playlist with the given id and name.
	 */
	PlaylistExpander(String id, String name) {
		this.id = id;
		// The expansion form reads its bundled tracks from the folder named by the id, so both
		// fields start out equal, just as setSource keeps them.
		this.source = id;
		this.name = name;
	}

	/** The assets folder of the bundled tracks, which is also the playlist's id. */
	PlaylistExpander setSource(String source) {
		this.source = source;
		this.id = source;
		return this;
	}

	/** The context whose assets hold the source folder. */
	PlaylistExpander setContext(Context context) {
		this.context = context;
		return this;
	}

	/**
	 * How the source is read. AUTOMATIC takes each file in the source folder as a track, titled
	 * by its file name without the extension.
	 */
	PlaylistExpander setFormat(InputOutputFormat format) {
		this.format = format;
		return this;
	}

	PlaylistExpander setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		return this;
	}

	PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	/** The class the playlist belongs to, which names the playlist. */
	PlaylistExpander setOwner(String owner) {
		this.name = owner;
		return this;
	}

	/** The tracks the playlist already has. */
	PlaylistExpander withTracks(List<AudioItem> tracks) {
		this.tracks = tracks;
		return this;
	}

	/** The position of the current track, or -1 for none. */
	PlaylistExpander withIndex(int index) {
		this.index = index;
		return this;
	}

	/** When the playlist was retrieved. */
	PlaylistExpander withTimestamp(long timestamp) {
		this.timestamp = timestamp;
		return this;
	}

	PlaylistExpander withFlags(int flags) {
		this.flags = flags;
		return this;
	}

	/**
	 * The tracks to add, one per entry of the files array: its file (a name in the source folder
	 * or a URL), title, description and track type (the name of a TrackType constant).
	 */
	PlaylistExpander withResources(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
		this.files = files;
		this.titles = titles;
		this.descriptions = descriptions;
		this.trackTypes = trackTypes;
		return this;
	}

	/**
	 * Builds the playlist. Without given tracks, the tracks are read from the source folder when
	 * there is a context. Each resource track then takes the place of the track with the same
	 * file, or is added at the end, so expanding again adds nothing twice and the current index
	 * still points at the same track. A new playlist is stamped with the current time.
	 *
	 * @return The playlist, or null when the build was cancelled or the source could not be read.
	 */
	Playlist build() {
		// A cancel that arrived before the build began skips all the work.
		if (state == TaskState.CANCELLED)
			return null;
		state = TaskState.RUNNING;
		List<AudioItem> result = new ArrayList<AudioItem>();
		if (tracks != null) {
			// Given tracks are copied into a new list, so replacing entries below leaves the
			// caller's list unchanged, and the timestamp passed in is kept.
			result.addAll(tracks);
		} else {
			// Only a playlist built without given tracks gets a fresh timestamp. An expanded one
			// keeps the value from withTimestamp.
			timestamp = System.currentTimeMillis();
			// A format other than AUTOMATIC, or a missing context or source, leaves the base list
			// empty.
			if (context != null && source != null && format == InputOutputFormat.AUTOMATIC) {
				try {
					String[] names = context.getAssets().list(source);
					for (String file : names) {
						int dot = file.lastIndexOf('.');
						// Only the last extension is dropped, and a name whose only dot comes
						// first is kept whole. For example, "om.mp3" gives "om", "a.b.mp3" gives
						// "a.b", and ".x" stays ".x".
						String title = dot > 0 ? file.substring(0, dot) : file;
						result.add(new AudioItem(file, title, "", TrackType.AUDIO));
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
					// A failed listing ends the build with ERROR and no playlist.
					state = TaskState.ERROR;
					return null;
				}
			}
		}
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// This check runs once per track, so a cancel stops a long merge early.
				if (state == TaskState.CANCELLED)
					return null;
				// The four arrays are read in parallel by index, so each needs at least as many
				// entries as files. valueOf throws for a type name that is not a TrackType
				// constant.
				AudioItem track = new AudioItem(files[i], titles[i], descriptions[i],
						TrackType.valueOf(trackTypes[i]));
				int at = -1;
				// This loop stops at the first track that isSameTrack matches. For example, with
				// result [a, b], a resource for b replaces position 1 and a new c is appended at
				// 2, so positions that already existed keep their tracks.
				for (int j = 0; j < result.size() && at == -1; j++) {
					if (result.get(j).isSameTrack(track))
						at = j;
				}
				if (at != -1)
					result.set(at, track);
				else
					result.add(track);
			}
		}
		if (state == TaskState.CANCELLED)
			return null;
		// The index passes through unchanged. It still points at the same track because merging
		// only replaces entries in place or appends.
		Playlist playlist = new Playlist(id, name, source, result, index, timestamp, flags);
		playlist.setPlayOrder(playOrder);
		playlist.setRepeatMode(repeatMode);
		state = TaskState.DONE;
		return playlist;
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	/** Cancels the build, which then returns null. */
	void cancel() {
		state = TaskState.CANCELLED;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}
}
