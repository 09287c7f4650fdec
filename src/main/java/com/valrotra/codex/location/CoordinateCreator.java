package com.valrotra.codex.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implementation of the interface needed to create {@link Coordinate} objects from Parcelables.
 */
final class CoordinateCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(final Parcel parcel) {
		// Restores through Coordinate(Parcel), which skips the range checks of the public
		// constructor.
		return new Coordinate(parcel);
	}

	@Override
	public final Object[] newArray(final int size) {
		return new Coordinate[size];
	}
}
