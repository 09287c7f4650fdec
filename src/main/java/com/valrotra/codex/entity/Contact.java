/*
 * Stores a named contact in "codex_contact" with a first name, last name, type string and
 * phonebook id, on top of the NamedEntity fields. Each conversion writes or reads these four
 * fields and then delegates to the superclass with the same ContentValues or Parcel. The Labeled
 * title and subtitle are the first and last names. The type and phonebook id have setters but no
 * getters; outside code cannot read them back except through database values or a Parcel.
 */
package com.valrotra.codex.entity;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class Contact
extends NamedEntity
implements Labeled {
    public static final Parcelable.Creator CREATOR = new ContactCreator();
    private String firstName;
    private String lastName;
    /**
     * Kept as a string and stored unchanged in contact_phonebook_id, without any checking here.
     */
    private String phonebookId;
    private String type;

    public Contact(Long id) {
        super(id);
    }

    public Contact(Parcel parcel) {
        super(parcel);
        // Reads superclass data first, then first name, last name, type and phonebook id, the
        // exact order writeToParcel writes them. Changing one side without the other swaps values
        // between fields.
        this.firstName = parcel.readString();
        this.lastName = parcel.readString();
        this.type = parcel.readString();
        this.phonebookId = parcel.readString();
    }

    public Contact() {
    }

    @Override
    public final ContentValues toContentValues(ContentValues contentValues) {
        contentValues.put("contact_first_name", this.firstName);
        contentValues.put("contact_last_name", this.lastName);
        contentValues.put("contact_type", this.type);
        contentValues.put("contact_phonebook_id", this.phonebookId);
        return super.toContentValues(contentValues);
    }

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
        contentValues.put("contact_first_name", this.firstName);
        contentValues.put("contact_last_name", this.lastName);
        contentValues.put("contact_type", this.type);
        contentValues.put("contact_phonebook_id", this.phonebookId);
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
        return "codex_contact";
    }

    @Override
    public final void fromContentValues(ContentValues contentValues) {
        // A missing key leaves its field null, because getAsString returns null for it.
        this.firstName = contentValues.getAsString("contact_first_name");
        this.lastName = contentValues.getAsString("contact_last_name");
        this.type = contentValues.getAsString("contact_type");
        this.phonebookId = contentValues.getAsString("contact_phonebook_id");
        super.fromContentValues(contentValues);
    }

    public final void setType(String type) {
        this.type = type;
    }

    @Override
    public final String getIdColumn() {
        return "contact_id";
    }

    public final void setPhonebookId(String phonebookId) {
        this.phonebookId = phonebookId;
    }

    @Override
    public final String getNameColumn() {
        return "contact_name";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.firstName);
        parcel.writeString(this.lastName);
        parcel.writeString(this.type);
        parcel.writeString(this.phonebookId);
    }
}
