package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds Store through its Parcel constructor; arrays are typed Store.
 */
final class StoreCreator
    implements Parcelable.Creator
{

    public final Object createFromParcel(Parcel parcel)
    {
        return new Store(parcel);
    }

    public final Object[] newArray(int size)
    {
        return new Store[size];
    }

}
