/*
 * Describes the "codex_book_collection" join table, which links a book id in the left column to a
 * collection id in the right column. DatabaseRelation supplies all storage, lookup and parceling
 * using these column names.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CollectionRelation
extends DatabaseRelation {
    public static final Parcelable.Creator CREATOR = new CollectionRelationCreator();

    public CollectionRelation(Parcel parcel) {
        super(parcel);
    }

    public CollectionRelation() {
    }

    @Override
    public final String getLeftIdColumn() {
        return "book_collection_book_id";
    }

    @Override
    public final String getRightIdColumn() {
        return "book_collection_collection_id";
    }

    @Override
    public final String getTableName() {
        return "codex_book_collection";
    }

    @Override
    public final String getIdColumn() {
        return "book_collection_id";
    }
}
