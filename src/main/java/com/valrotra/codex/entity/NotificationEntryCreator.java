/*
 * Rebuilds NotificationEntry objects from a Parcel and allocates typed NotificationEntry arrays of
 * a requested size for Android parceling.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class NotificationEntryCreator
    implements Parcelable.Creator
{

    public final Object createFromParcel(Parcel parcel)
    {
        return new NotificationEntry(parcel);
    }

    public final Object[] newArray(int size)
    {
        return new NotificationEntry[size];
    }

}
