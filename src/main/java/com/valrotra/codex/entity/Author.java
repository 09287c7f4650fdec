/*
 * Stores an author row in the "codex_author" table, with separate first and last name columns, and
 * carries those names through Parcels. Each conversion handles the two names here and then passes
 * the same ContentValues or Parcel to the NamedEntity superclass, so superclass fields and names
 * travel together. These conversions are building insert values, building update values, reading
 * values back and parceling. The Labeled title and subtitle are simply the first and last names.
 */
package com.valrotra.codex.entity;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class Author
extends NamedEntity
implements Labeled {
    public static final Parcelable.Creator CREATOR = new AuthorCreator();
    private String firstName;
    private String lastName;

    public Author(Long id) {
        super(id);
    }

    public Author(Parcel parcel) {
        // Superclass data is read first and the two names after it, in the same order
        // writeToParcel writes them. Changing the order on one side only would swap the names.
        super(parcel);
        this.firstName = parcel.readString();
        this.lastName = parcel.readString();
    }

    public Author() {
    }

    @Override
    public final ContentValues toContentValues(ContentValues contentValues) {
        contentValues.put("author_first_name", this.firstName);
        contentValues.put("author_last_name", this.lastName);
        return super.toContentValues(contentValues);
    }

    /**
     * The Labeled title is the first name and the subtitle below is the last name, so generic
     * label code reads and edits these name fields directly.
     */
    @Override
    public final String getTitle() {
        return this.firstName;
    }

    @Override
    public final void setTitle(String title) {
        this.firstName = title;
    }

    @Override
    public final ContentValues toUpdateValues(ContentValues contentValues) {
        contentValues.put("author_first_name", this.firstName);
        contentValues.put("author_last_name", this.lastName);
        return super.toUpdateValues(contentValues);
    }

    @Override
    public final String getSubtitle() {
        return this.lastName;
    }

    @Override
    public final void setSubtitle(String subtitle) {
        this.lastName = subtitle;
    }

    @Override
    public final String getTableName() {
        return "codex_author";
    }

    @Override
    public final void fromContentValues(ContentValues contentValues) {
        this.firstName = contentValues.getAsString("author_first_name");
        this.lastName = contentValues.getAsString("author_last_name");
        super.fromContentValues(contentValues);
    }

    @Override
    public final String getIdColumn() {
        return "author_id";
    }

    @Override
    public final String getNameColumn() {
        return "author_name";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.firstName);
        parcel.writeString(this.lastName);
    }
}
