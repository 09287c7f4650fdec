/*
 * Contract for entities stored as rows in a named SQLite table with an id column, and also passed
 * around as Parcels, serialized and compared.
 */
package com.valrotra.codex.entity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Parcelable;

import java.io.Serializable;

public interface DatabaseEntity
extends Parcelable,
Serializable,
Comparable {
    // Id value used while an entity has no database row yet.
    Long UNSET_ID = -1L;

    boolean delete(SQLiteDatabase database);

    boolean exists(SQLiteDatabase database);

    String getIdColumn();

    Long getId();

    String getTableName();

    boolean insert(SQLiteDatabase database);

    boolean update(SQLiteDatabase database);

    boolean replace(SQLiteDatabase database);
}
