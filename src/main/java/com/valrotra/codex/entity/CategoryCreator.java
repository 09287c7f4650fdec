/*
 * Rebuilds Category objects from a Parcel and allocates typed Category arrays of a requested size
 * for Android parceling.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class CategoryCreator
    implements Parcelable.Creator
{

    public final Object createFromParcel(Parcel parcel)
    {
        return new Category(parcel);
    }

    public final Object[] newArray(int size)
    {
        return new Category[size];
    }
}
