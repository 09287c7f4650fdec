/*
 * Maps a named category to the "codex_category" table with category_id and category_name columns.
 * Storing, loading and parceling all come from NamedEntity, since no fields are added here.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Category
extends NamedEntity {
    public static final Parcelable.Creator CREATOR = new CategoryCreator();

    public Category() {
    }

    public Category(Parcel parcel) {
        super(parcel);
    }

    public Category(Long id) {
        super(id);
    }

    @Override
    public final String getTableName() {
        return "codex_category";
    }

    @Override
    public final String getIdColumn() {
        return "category_id";
    }

    @Override
    public final String getNameColumn() {
        return "category_name";
    }
}
