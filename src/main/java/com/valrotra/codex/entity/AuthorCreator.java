/*
 * Rebuilds Author objects from a Parcel and allocates typed Author arrays of a requested size for
 * Android parceling.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class AuthorCreator
    implements Parcelable.Creator
{

    public final Object createFromParcel(Parcel parcel)
    {
        return new Author(parcel);
    }

    public final Object[] newArray(int size)
    {
        return new Author[size];
    }

}
