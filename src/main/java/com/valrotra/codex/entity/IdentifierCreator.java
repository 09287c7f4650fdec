/*
 * Rebuilds Identifier objects from a Parcel and allocates typed Identifier arrays of a requested
 * size for Android parceling.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class IdentifierCreator
    implements Parcelable.Creator
{

    public final Object createFromParcel(Parcel parcel)
    {
        return new Identifier(parcel);
    }

    public final Object[] newArray(int size)
    {
        return new Identifier[size];
    }

}
