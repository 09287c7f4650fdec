/*
 * Rebuilds Collection objects from a Parcel and allocates typed Collection arrays of a requested
 * size for Android parceling.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class CollectionCreator
    implements Parcelable.Creator
{

    public final Object createFromParcel(Parcel parcel)
    {
        return new Collection(parcel);
    }

    public final Object[] newArray(int size)
    {
        return new Collection[size];
    }

}
