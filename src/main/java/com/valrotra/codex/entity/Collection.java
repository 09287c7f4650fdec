/*
 * Maps a named collection to the "codex_collection" table with collection_id and collection_name
 * columns. Storing, loading and parceling all come from NamedEntity, since no fields are added
 * here.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Collection
extends NamedEntity {
    public static final Parcelable.Creator CREATOR = new CollectionCreator();

    public Collection() {
    }

    public Collection(Parcel parcel) {
        super(parcel);
    }

    public Collection(Long id) {
        super(id);
    }

    @Override
    public final String getTableName() {
        return "codex_collection";
    }

    @Override
    public final String getIdColumn() {
        return "collection_id";
    }

    @Override
    public final String getNameColumn() {
        return "collection_name";
    }
}
