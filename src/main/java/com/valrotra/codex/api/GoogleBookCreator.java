/*
 * Recreates GoogleBook instances from a Parcel. It serves as GoogleBook.CREATOR for Android's
 * Parcelable handling.
 */
package com.valrotra.codex.api;

import android.os.Parcel;
import android.os.Parcelable;

final class GoogleBookCreator implements Parcelable.Creator {

    @Override
    public final GoogleBook createFromParcel(Parcel source) {
        return new GoogleBook(source);
    }

    @Override
    public final GoogleBook[] newArray(int size) {
        return new GoogleBook[size];
    }
}
