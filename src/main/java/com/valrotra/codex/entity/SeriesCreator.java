/*
 * Rebuilds Series objects from a Parcel and allocates typed Series arrays of a requested size for
 * Android parceling.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class SeriesCreator
    implements Parcelable.Creator
{

    public final Object createFromParcel(Parcel parcel)
    {
        return new Series(parcel);
    }

    public final Object[] newArray(int size)
    {
        return new Series[size];
    }

}
