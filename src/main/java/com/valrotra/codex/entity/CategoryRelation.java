/*
 * Describes the "codex_book_category" join table, which links a book id in the left column to a
 * category id in the right column. DatabaseRelation supplies all storage, lookup and parceling
 * using these column names.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryRelation
extends DatabaseRelation {
    public static final Parcelable.Creator CREATOR = new CategoryRelationCreator();

    public CategoryRelation() {
    }

    public CategoryRelation(Parcel parcel) {
        super(parcel);
    }

    @Override
    public final String getLeftIdColumn() {
        return "book_category_book_id";
    }

    @Override
    public final String getRightIdColumn() {
        return "book_category_category_id";
    }

    @Override
    public final String getTableName() {
        return "codex_book_category";
    }

    @Override
    public final String getIdColumn() {
        return "book_category_id";
    }
}
