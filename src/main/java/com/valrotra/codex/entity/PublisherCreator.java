/*
 * Rebuilds Publisher objects from a Parcel and allocates typed Publisher arrays of a requested
 * size for Android parceling.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class PublisherCreator
    implements Parcelable.Creator
{

    public final Object createFromParcel(Parcel parcel)
    {
        return new Publisher(parcel);
    }

    public final Object[] newArray(int size)
    {
        return new Publisher[size];
    }

}
