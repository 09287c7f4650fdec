/*
 * Rebuilds Shelf objects from a Parcel and allocates typed Shelf arrays of a requested size for
 * Android parceling.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class ShelfCreator
    implements Parcelable.Creator
{

    public final Object createFromParcel(Parcel parcel)
    {
        return new Shelf(parcel);
    }

    public final Object[] newArray(int size)
    {
        return new Shelf[size];
    }

}
