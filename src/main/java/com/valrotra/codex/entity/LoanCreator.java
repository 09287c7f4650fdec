/*
 * Rebuilds Loan objects from a Parcel and allocates typed Loan arrays of a requested size for
 * Android parceling.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class LoanCreator
    implements Parcelable.Creator
{

    public final Object createFromParcel(Parcel parcel)
    {
        return new Loan(parcel);
    }

    public final Object[] newArray(int size)
    {
        return new Loan[size];
    }

}
