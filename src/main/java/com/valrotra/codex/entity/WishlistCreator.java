package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds Wishlist objects from a Parcel and allocates typed Wishlist arrays of a requested size
 * for Android parceling.
 */
final class WishlistCreator
    implements Parcelable.Creator
{

    public final Object createFromParcel(Parcel parcel)
    {
        return new Wishlist(parcel);
    }

    public final Object[] newArray(int size)
    {
        return new Wishlist[size];
    }
}
