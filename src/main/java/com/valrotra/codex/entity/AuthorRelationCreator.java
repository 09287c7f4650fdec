/*
 * Rebuilds AuthorRelation objects from a Parcel and allocates typed AuthorRelation arrays of a
 * requested size for Android parceling.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class AuthorRelationCreator
    implements Parcelable.Creator
{

    public final Object createFromParcel(Parcel parcel)
    {
        return new AuthorRelation(parcel);
    }

    public final Object[] newArray(int size)
    {
        return new AuthorRelation[size];
    }

}
