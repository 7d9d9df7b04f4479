/*
 * Rebuilds AudioItem objects from a Parcel, through the AudioItem Parcel constructor, for
 * AudioItem.CREATOR.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds AudioItem objects from a Parcel.
 */
final class AudioItemCreator implements Parcelable.Creator<AudioItem> {
	@Override
	public final AudioItem createFromParcel(Parcel parcel) {
		return new AudioItem(parcel);
	}

	@Override
	public final AudioItem[] newArray(int size) {
		return new AudioItem[size];
	}
}
