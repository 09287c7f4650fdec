/*
 * Rebuilds Book objects from a Parcel and allocates typed Book arrays of a requested size for
 * Android parceling.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BookCreator
    implements Parcelable.Creator
{

    public final Object createFromParcel(Parcel parcel)
    {
        return new Book(parcel);
    }

    public final Object[] newArray(int size)
    {
        return new Book[size];
    }

}
