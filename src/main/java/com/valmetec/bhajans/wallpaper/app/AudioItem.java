/*
 * Holds the metadata of one track immutably, with every string non-null, so callers never check
 * for null. The URI decides where the track comes from: isAsset, isStreamable and isCacheable all
 * derive from it and from the type. Items cross process and component boundaries as Parcels,
 * through AudioItemCreator.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The URI is either a file name relative to the playlist folder in the
 * assets (a bundled track) or a URL. Two items are the same track when their URIs are equal.
 */
public final class AudioItem implements Parcelable {

	public static final Parcelable.Creator<AudioItem> CREATOR = new AudioItemCreator();

	// The shared item with no track, used where no track is current.
	private static final AudioItem EMPTY = new AudioItem("", "", "", "", "", "", TrackType.AUDIO);

	private final String uri;
	private final String title;
	private final String subtitle;
	private final String artist;
	private final String album;
	private final String year;
	private final TrackType type;

	/**
	 * Null strings are kept as empty strings and a null type as AUDIO.
	 */
	public AudioItem(String uri, String title, String subtitle, String artist, String album, String year, TrackType type) {
		this.uri = uri != null ? uri : "";
		this.title = title != null ? title : "";
		this.subtitle = subtitle != null ? subtitle : "";
		this.artist = artist != null ? artist : "";
		this.album = album != null ? album : "";
		this.year = year != null ? year : "";
		this.type = type != null ? type : TrackType.AUDIO;
	}

	public AudioItem(String uri, String title, String subtitle, TrackType type) {
		this(uri, title, subtitle, "", "", "", type);
	}

	AudioItem(Parcel in) {
		// Java evaluates arguments from left to right, so the six strings and the type name are
		// read in the order writeToParcel writes them. An unknown type name makes valueOf throw.
		this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
				TrackType.valueOf(in.readString()));
	}

	static AudioItem empty() {
		return EMPTY;
	}

	// True when both items exist and are the same track.
	static boolean sameTrack(AudioItem a, AudioItem b) {
		// A null first item gives false instead of throwing.
		return a != null && a.isSameTrack(b);
	}

	final boolean isSameTrack(AudioItem other) {
		return other != null && uri.equals(other.uri);
	}

	public final String getUri() {
		return uri;
	}

	public final String getTitle() {
		return title;
	}

	// The description of the track.
	public final String getSubtitle() {
		return subtitle;
	}

	public final String getArtist() {
		return artist;
	}

	public final String getAlbum() {
		return album;
	}

	public final String getYear() {
		return year;
	}

	public final TrackType getType() {
		return type;
	}

	// A URI with no scheme names a file in the playlist folder of the assets.
	public final boolean isAsset() {
		// Examples: "song.mp3" and "a/song.mp3" are assets, "" is not, and any string with a
		// colon, such as a URL, is not.
		return uri.length() > 0 && uri.indexOf(':') == -1;
	}

	// http, https and rtsp URIs are played from the network.
	public final boolean isStreamable() {
		String lower = uri.toLowerCase();
		// The check ignores case, so "HTTPS:" counts. A "file:" URI, like an asset, is not
		// streamable.
		return lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("rtsp:");
	}

	// Only network tracks with a length can be downloaded into the cache.
	public final boolean isCacheable() {
		// A live stream over http is streamable but not cacheable.
		return isStreamable() && !type.isLiveStream();
	}

	// The location of a live stream is part of what is shown and shared for it.
	public final boolean showsUri() {
		return type.isLiveStream();
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(subtitle);
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
		// The type travels as its enum name, which the Parcel constructor turns back with valueOf.
		out.writeString(type.name());
	}
}
