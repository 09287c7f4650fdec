/*
 * Rebuilds CategoryRelation objects from a Parcel and allocates typed CategoryRelation arrays of a
 * requested size for Android parceling.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class CategoryRelationCreator
    implements Parcelable.Creator
{

    public final Object createFromParcel(Parcel parcel)
    {
        return new CategoryRelation(parcel);
    }

    public final Object[] newArray(int size)
    {
        return new CategoryRelation[size];
    }

}
