/*
 * Rebuilds Contact objects from a Parcel and allocates typed Contact arrays of a requested size
 * for Android parceling.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class ContactCreator
    implements Parcelable.Creator
{

    public final Object createFromParcel(Parcel parcel)
    {
        return new Contact(parcel);
    }

    public final Object[] newArray(int size)
    {
        return new Contact[size];
    }

}
