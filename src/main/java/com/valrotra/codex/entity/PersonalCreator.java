/*
 * Rebuilds Personal objects from a Parcel and allocates typed Personal arrays of a requested size
 * for Android parceling.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class PersonalCreator
    implements Parcelable.Creator
{

    public final Object createFromParcel(Parcel parcel)
    {
        return new Personal(parcel);
    }

    public final Object[] newArray(int size)
    {
        return new Personal[size];
    }

}
