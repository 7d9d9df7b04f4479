/*
 * Parcelable creator that rebuilds Playlist objects from a Parcel and allocates Playlist arrays of
 * the requested size.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new Playlist(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Playlist[size];
	}
}
