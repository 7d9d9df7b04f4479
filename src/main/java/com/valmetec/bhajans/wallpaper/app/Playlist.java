/*
 * Keeps an ordered list of AudioItem tracks together with the current position, the position
 * played before, a play order, a repeat mode and a shuffled order of positions. nextTrack and
 * previousTrack choose a position by play order and repeat mode, then go through setCurrentTrack.
 * That method updates previousIndex and the place in the shuffled order together. The playlist
 * travels through a Parcel field by field and can also be built from a PlaylistFileStore. Its
 * tracks are copied in and copied out, so outside lists never alias the internal one.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A list of tracks with a current track, a play order and a repeat mode. The activity and the
 * audio service hold the same instance, so moving the current track in one shows in the other.
 * Track indexes are list positions; the shuffled order only decides which position comes next.
 */
public final class Playlist implements Parcelable {

	/**
	 * The Parcelable contract requires this public static CREATOR field.
	 */
	public static final Parcelable.Creator CREATOR = new PlaylistCreator();

	private static final String TAG = "Playlist";

	/**
	 * One shared generator serves the shuffles and random picks of every playlist.
	 */
	private static final Random random = new Random();

	private final String id;
	private final String name;
	private final String folder;
	private final ArrayList<AudioItem> tracks;
	private final long timestamp;
	private final int flags;

	// The position of the current track, or -1 for none.
	private int currentIndex;

	// The track played before the current one, or -1; the way back in random order.
	private int previousIndex = -1;

	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;

	// The shuffled order of track positions, and where the current track is in it.
	private int[] order;
	private int orderPos = -1;

	private PlaybackState state = PlaybackState.Stopped;

	/**
	 * The folder is where bundled tracks are found in the assets; the timestamp is when the
	 * playlist was retrieved. A current index outside the tracks means no current track.
	 */
	public Playlist(String id, String name, String folder, List<AudioItem> tracks, int currentIndex, long timestamp, int flags) {
		this.id = id != null ? id : "";
		this.name = name != null ? name : "";
		this.folder = folder != null ? folder : "";
		this.tracks = tracks != null ? new ArrayList<AudioItem>(tracks) : new ArrayList<AudioItem>();
		// Relies on tracks being assigned first; with 3 tracks, an index of 5 or -2 becomes -1.
		this.currentIndex = isValidIndex(currentIndex) ? currentIndex : -1;
		this.timestamp = timestamp;
		this.flags = flags;
	}

	/**
	 * Builds the playlist a file store has read. The state is a PlaybackState ordinal: 0 is
	 * Stopped, as every loaded playlist starts.
	 */
	Playlist(PlaylistFileStore store, Context context, byte state) {
		this(store.id, store.name, store.folder, store.tracks, store.index, store.timestamp, store.flags);
		// The byte indexes PlaybackState.values(), so it must be 0 to 3; any other value throws
		// ArrayIndexOutOfBoundsException.
		this.state = PlaybackState.values()[state];
	}

	Playlist(Parcel in) {
		// Fields are read in exactly the order writeToParcel writes them; changing one side
		// without the other corrupts every later field.
		id = in.readString();
		name = in.readString();
		folder = in.readString();
		tracks = new ArrayList<AudioItem>();
		in.readTypedList(tracks, AudioItem.CREATOR);
		currentIndex = in.readInt();
		previousIndex = in.readInt();
		timestamp = in.readLong();
		flags = in.readInt();
		// The enums travel by name, so valueOf throws if a sent name no longer exists.
		playOrder = PlayOrder.valueOf(in.readString());
		repeatMode = RepeatMode.valueOf(in.readString());
		// order may be absent; a null array written to the parcel comes back null.
		order = in.createIntArray();
		orderPos = in.readInt();
		state = PlaybackState.valueOf(in.readString());
	}

	/**
	 * A screen's playlist can be expanded when its track arrays exist: for Audio43327,
	 * R.array.Audio43327_track_files.
	 */
	static boolean isExpandable(Context context) {
		// getIdentifier returns 0 when no such resource exists.
		return context.getResources().getIdentifier(context.getClass().getSimpleName() + "_track_files", "array",
				context.getPackageName()) != 0;
	}

	// Notes in the log that a playlist takes over the service's state.
	static void logState() {
		Log.d(TAG, "synchronizing the playlist state with the audio service");
	}

	public final String getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final String getFolder() {
		return folder;
	}

	// A copy of the tracks, in list order.
	public final List<AudioItem> getTracks() {
		return new ArrayList<AudioItem>(tracks);
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final int getFlags() {
		return flags;
	}

	public final int size() {
		return tracks.size();
	}

	public final boolean isValidIndex(int index) {
		return index >= 0 && index < tracks.size();
	}

	// The track at a position, or null outside the list.
	public final AudioItem getTrack(int index) {
		return isValidIndex(index) ? tracks.get(index) : null;
	}

	// The URI of the track at a position, or null outside the list.
	public final String getTrackPath(int index) {
		return isValidIndex(index) ? tracks.get(index).getUri() : null;
	}

	public final int indexOf(AudioItem item) {
		for (int i = 0; i < tracks.size(); i++) {
			// Matches by AudioItem.isSameTrack rather than equals, and the first match wins.
			if (tracks.get(i).isSameTrack(item))
				return i;
		}
		return -1;
	}

	public final int indexOfFile(String uri) {
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).getUri().equals(uri))
				return i;
		}
		return -1;
	}

	public final int getCurrentTrackIndex() {
		return currentIndex;
	}

	public final AudioItem getCurrentTrack() {
		return getTrack(currentIndex);
	}

	public final boolean isCurrentTrack(int index) {
		// -1 never counts as current, even when no track is current.
		return index != -1 && index == currentIndex;
	}

	/**
	 * An index outside the list is ignored. In shuffle order the shuffled sequence goes on from
	 * the chosen track.
	 */
	public final void setCurrentTrack(int index) {
		if (isValidIndex(index)) {
			// Reselecting the current track keeps previousIndex, so random order can still go
			// back.
			if (index != currentIndex)
				previousIndex = currentIndex;
			currentIndex = index;
			if (order != null) {
				// Scans the whole order; if index is not in it, orderPos keeps its old value.
				for (int pos = 0; pos < order.length; pos++) {
					if (order[pos] == index)
						orderPos = pos;
				}
			}
		}
	}

	public final PlayOrder getPlayOrder() {
		return playOrder;
	}

	public final void setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
	}

	public final RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public final void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public final PlaybackState getState() {
		return state;
	}

	public final void setState(PlaybackState state) {
		this.state = state;
	}

	/**
	 * Makes a new shuffled order. The current track comes first, so the shuffled sequence starts
	 * from what is playing.
	 */
	public final void shuffle() {
		int count = tracks.size();
		order = new int[count];
		for (int i = 0; i < count; i++)
			order[i] = i;
		// Fisher–Yates: each step swaps position i with a random j in 0..i, giving every
		// permutation the same chance.
		for (int i = count - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int swap = order[i];
			order[i] = order[j];
			order[j] = swap;
		}
		orderPos = -1;
		if (isValidIndex(currentIndex)) {
			for (int pos = 0; pos < count; pos++) {
				if (order[pos] == currentIndex) {
					// Swaps the current track to the front, so order [2,0,3,1] with current 3
					// becomes [3,0,2,1] with orderPos 0.
					order[pos] = order[0];
					order[0] = currentIndex;
					orderPos = 0;
				}
			}
		}
	}

	/**
	 * Moves to the next track and returns its index, or -1 when there is none, leaving the current
	 * track as it was. Repeat one holds a track that finished by itself; any other change moves
	 * on. After the last track repeat off gives -1, while repeat one and repeat all start over.
	 * Random order always has a next track. With no current track the first track of the order
	 * comes.
	 */
	public final int nextTrack(TrackChangeReason reason) {
		int count = tracks.size();
		if (count == 0)
			return -1;
		// Checked before the order switch, so repeat one wins over every play order.
		if (repeatMode == RepeatMode.ONE_TRACK && reason == TrackChangeReason.COMPLETED && isValidIndex(currentIndex))
			return currentIndex;
		// Repeat all and repeat one both wrap; only OFF stops at the ends.
		boolean wrap = repeatMode != RepeatMode.OFF;
		int next;
		switch (playOrder) {
			case RANDOM:
			{
				next = random.nextInt(count);
				// another track than the current one, where there is one
				if (count > 1 && next == currentIndex)
					next = (next + 1 + random.nextInt(count - 1)) % count;
				break;
			}
			case SHUFFLE:
			{
				// Rebuilt when missing or when the track count has changed, putting the current
				// track first.
				if (order == null || order.length != count)
					shuffle();
				// With 3 tracks, order [1,2,0] and current 0 at orderPos 2, pos 3 is past the end:
				// OFF returns -1 and the other modes wrap to track 1.
				int pos = isValidIndex(currentIndex) ? orderPos + 1 : 0;
				if (pos >= count) {
					if (!wrap)
						return -1;
					pos = 0;
				}
				next = order[pos];
				break;
			}
			default:
			{
				next = isValidIndex(currentIndex) ? currentIndex + 1 : 0;
				if (next >= count) {
					if (!wrap)
						return -1;
					next = 0;
				}
				break;
			}
		}
		// Only a successful pick reaches here; every -1 return above leaves the current track
		// unchanged.
		setCurrentTrack(next);
		return next;
	}

	/**
	 * Moves to the track before the current one and returns its index, or -1 when there is none.
	 * Before the first track repeat off gives -1; the other modes go round to the last. Random
	 * order goes back to the track played before.
	 */
	public final int previousTrack() {
		int count = tracks.size();
		// Unlike nextTrack, having no current track means there is no previous one.
		if (count == 0 || !isValidIndex(currentIndex))
			return -1;
		boolean wrap = repeatMode != RepeatMode.OFF;
		int prev;
		switch (playOrder) {
			case RANDOM:
			{
				// Only one step back is kept: going back makes previousIndex the track just left,
				// so a second call returns to it.
				if (!isValidIndex(previousIndex))
					return -1;
				prev = previousIndex;
				break;
			}
			case SHUFFLE:
			{
				if (order == null || order.length != count)
					shuffle();
				int pos = orderPos - 1;
				if (pos < 0) {
					if (!wrap)
						return -1;
					// Before the first shuffled position, wrapping goes to the last one.
					pos = count - 1;
				}
				prev = order[pos];
				break;
			}
			default:
			{
				prev = currentIndex - 1;
				if (prev < 0) {
					if (!wrap)
						return -1;
					// With 5 tracks and current 0, repeat all gives 4.
					prev = count - 1;
				}
				break;
			}
		}
		setCurrentTrack(prev);
		return prev;
	}

	// Both are the same playlist: the same id, in this instance or another.
	public final boolean matches(Playlist other) {
		return other != null && id.equals(other.id);
	}

	// Both are this very instance.
	public final boolean isSame(Playlist other) {
		return other == this;
	}

	// The other is another instance, which a holder of this one would take over.
	public final boolean differsFrom(Playlist other) {
		return other != this;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(name);
		out.writeString(folder);
		out.writeTypedList(tracks);
		out.writeInt(currentIndex);
		out.writeInt(previousIndex);
		out.writeLong(timestamp);
		// this.flags, since the parameter named flags shadows the field.
		out.writeInt(this.flags);
		out.writeString(playOrder.name());
		out.writeString(repeatMode.name());
		out.writeIntArray(order);
		out.writeInt(orderPos);
		out.writeString(state.name());
	}
}
