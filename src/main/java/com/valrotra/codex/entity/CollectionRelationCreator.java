/*
 * Rebuilds CollectionRelation objects from a Parcel and allocates typed CollectionRelation arrays
 * of a requested size for Android parceling use.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class CollectionRelationCreator
    implements Parcelable.Creator
{

    public final Object createFromParcel(Parcel parcel)
    {
        return new CollectionRelation(parcel);
    }

    public final Object[] newArray(int size)
    {
        return new CollectionRelation[size];
    }

}
