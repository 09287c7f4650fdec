/*
 * Rebuilds ShelfRelation objects from a Parcel and allocates typed ShelfRelation arrays of a
 * requested size for Android parceling.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class ShelfRelationCreator
    implements Parcelable.Creator
{

    public final Object createFromParcel(Parcel parcel)
    {
        return new ShelfRelation(parcel);
    }

    public final Object[] newArray(int size)
    {
        return new ShelfRelation[size];
    }

}
