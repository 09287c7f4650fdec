/*
 * Stores one typed identifier value for a book in "codex_identifier", linked through
 * identifier_book_id. The two factories build ISBN-10 and ISBN-13 entries with no row id and no
 * book link. Insert and update write the type, value and book id, and an existing row is found by
 * its value alone. Parceling writes superclass data, type, value, then the book id.
 */
package com.valrotra.codex.entity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.valrotra.common.StringUtils;

public class Identifier
extends PersistentEntity {
    public static final Parcelable.Creator CREATOR = new IdentifierCreator();
    /**
     * Defaults to UNSET_ID and the setter maps null to it, but fromContentValues can set it to
     * null when the column is NULL.
     */
    private Long bookId = DatabaseEntity.UNSET_ID;
    private String type;
    private String value;

    public Identifier(Parcel parcel) {
        super(parcel);
        this.type = parcel.readString();
        this.value = parcel.readString();
        long id = parcel.readLong();
        // writeToParcel turns a null book id into 0, and UNSET_ID is written as -1. Only a
        // positive id replaces the default, so both of those stay UNSET_ID.
        if (id > 0L) {
            this.bookId = id;
        }
    }

    public Identifier(Long id) {
        super(id);
    }

    public Identifier() {
    }

    /**
     * Builds an unsaved identifier with type "ISBN_10". The value is stored as given, with no
     * format check; createIsbn13 does the same with "ISBN_13".
     */
    public static Identifier createIsbn10(String value) {
        Identifier identifier = new Identifier();
        identifier.type = "ISBN_10";
        identifier.value = value;
        return identifier;
    }

    public static Identifier createIsbn13(String value) {
        Identifier identifier = new Identifier();
        identifier.type = "ISBN_13";
        identifier.value = value;
        return identifier;
    }

    @Override
    public final ContentValues toContentValues(ContentValues contentValues) {
        contentValues.put("identifier_type", this.type);
        contentValues.put("identifier_value", this.value);
        contentValues.put("identifier_book_id", this.bookId);
        return super.toContentValues(contentValues);
    }

    public final String getType() {
        return this.type;
    }

    public final void setBookId(Long id) {
        Long value = id == null ? DatabaseEntity.UNSET_ID : id;
        this.bookId = value;
    }

    public final void setType(String type) {
        this.type = type;
    }

    @Override
    protected final boolean existsInDatabase(SQLiteDatabase database) {
        // Searches through the inherited loadByColumn on identifier_value only, ignoring type and
        // book id.
        return this.loadByColumn(database, "identifier_value", this.value);
    }

    @Override
    public final ContentValues toUpdateValues(ContentValues contentValues) {
        contentValues.put("identifier_type", this.type);
        contentValues.put("identifier_value", this.value);
        contentValues.put("identifier_book_id", this.bookId);
        return super.toUpdateValues(contentValues);
    }

    public final String getValue() {
        return this.value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    @Override
    public final String getTableName() {
        return "codex_identifier";
    }

    @Override
    public final void fromContentValues(ContentValues contentValues) {
        this.type = contentValues.getAsString("identifier_type");
        this.value = contentValues.getAsString("identifier_value");
        this.bookId = contentValues.getAsLong("identifier_book_id");
        super.fromContentValues(contentValues);
    }

    @Override
    public final String getIdColumn() {
        return "identifier_id";
    }

    @Override
    public String toString() {
        // Returns an empty string when StringUtils.isEmpty reports the value empty; otherwise it
        // returns the value itself.
        String text = StringUtils.isEmpty(this.value) ? "" : this.value;
        return text;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.type);
        parcel.writeString(this.value);
        parcel.writeLong(this.bookId != null ? this.bookId.longValue() : 0L);
    }
}
