/*
 * Describes the "codex_book_author" join table, whose rows link a book id in the left column to an
 * author id in the right column. DatabaseRelation supplies all reading, writing, lookup and
 * parceling.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthorRelation
extends DatabaseRelation {
    public static final Parcelable.Creator CREATOR = new AuthorRelationCreator();

    public AuthorRelation(Parcel parcel) {
        super(parcel);
    }

    public AuthorRelation() {
    }

    @Override
    public final String getLeftIdColumn() {
        return "book_author_book_id";
    }

    @Override
    public final String getRightIdColumn() {
        return "book_author_author_id";
    }

    @Override
    public final String getTableName() {
        return "codex_book_author";
    }

    @Override
    public final String getIdColumn() {
        return "book_author_id";
    }
}
