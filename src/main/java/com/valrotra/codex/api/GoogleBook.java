/*
 * Holds a summary of one search hit and can be passed between Android components as a Parcelable.
 * The summary is the title, subtitle, joined author names, thumbnail URL, volume id and the item's
 * raw JSON. Identity rests on the id alone: equals, hashCode and compareTo all ignore the other
 * fields.
 */
package com.valrotra.codex.api;

import android.os.Parcel;
import android.os.Parcelable;

public class GoogleBook implements WebBook {
    private String title;
    private String subtitle;
    private String authors;
    private String thumbnail;
    private String id;
    /**
     * The raw JSON of the search item is stored and parceled but has no getter here.
     */
    private String json;

    /**
     * Reads fields in the same order that writeToParcel writes them. Changing one order without
     * the other would shift values into the wrong fields.
     */
    public GoogleBook(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        authors = in.readString();
        thumbnail = in.readString();
        id = in.readString();
        json = in.readString();
    }

    public GoogleBook(String title, String subtitle, String authors, String thumbnail, String id, String json) {
        super();
        this.title = title;
        this.subtitle = subtitle;
        this.authors = authors;
        this.thumbnail = thumbnail;
        this.id = id;
        this.json = json;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final String getSubtitle() {
        return subtitle;
    }

    @Override
    public final String getAuthors() {
        return authors;
    }

    @Override
    public final String getThumbnail() {
        return thumbnail;
    }

    @Override
    public final String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(authors);
        dest.writeString(thumbnail);
        dest.writeString(id);
        dest.writeString(json);
    }

    /**
     * GoogleBookCreator rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new GoogleBookCreator();

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the id feeds the hash, which keeps it consistent with equals. A null id hashes to
        // 31 * 1 + 0 = 31.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof GoogleBook))
            return false;
        GoogleBook other = (GoogleBook) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    /**
     * Orders books by id, with null ids first. A null argument leaves the result at 1, so this
     * book sorts after it. A non-null id compared with a null one also gives 1. For example, ids
     * "a" and "b" give -1 through String.compareTo. An argument that is not a WebBook throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        int result = 1;
        WebBook book = (WebBook) another;
        if (book != null) {
            if (id == null && book.getId() == null) {// two nulls are equal
                result = 0;
            } else if (id == null) {
                result = -1; // null always comes first
            } else if (book.getId() != null) {
                result = id.compareTo(book.getId());
            }
        }
        return result;
    }
}
