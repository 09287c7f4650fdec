/*
 * Holds three Android resource ids for an entity list: its title, the text shown while the list is
 * empty, and the image. It carries them between components as a Parcelable, and writeToParcel
 * writes the ids in the same order that CREATOR reads them back.
 */
package com.valrotra.codex.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Title of an entity list, and the text and image it shows while empty, as resource ids.
 */
public final class EmptyListInfo implements Parcelable {

    public static final Parcelable.Creator<EmptyListInfo> CREATOR = new Parcelable.Creator<EmptyListInfo>() {
        public EmptyListInfo createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the three reads fill title, message and
            // drawableRes in the order writeToParcel wrote them.
            return new EmptyListInfo(source.readInt(), source.readInt(), source.readInt());
        }

        public EmptyListInfo[] newArray(int size) {
            return new EmptyListInfo[size];
        }
    };

    private final int title;
    private final int message;
    private final int drawableRes;

    public EmptyListInfo(int title, int message, int drawableRes) {
        this.title = title;
        this.message = message;
        this.drawableRes = drawableRes;
    }

    public int getTitle() {
        return title;
    }

    public int getMessage() {
        return message;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(title);
        dest.writeInt(message);
        dest.writeInt(drawableRes);
    }
}
