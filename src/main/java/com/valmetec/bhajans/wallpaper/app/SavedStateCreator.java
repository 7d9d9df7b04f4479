/*
 * Lets Android rebuild SlidingPanel.SavedState from a parcel by passing the parcel to its
 * two-argument constructor. newArray makes correctly typed arrays.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SlidingPanel's saved state from a parcel.
 */
final class SavedStateCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new SlidingPanel.SavedState(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SlidingPanel.SavedState[size];
    }
}
