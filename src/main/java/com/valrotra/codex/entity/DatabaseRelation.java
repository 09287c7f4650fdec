/*
 * Base for join-table rows that link two entity ids, a left and a right; each subclass supplies
 * their column names along with the table and id column. It adds both ids to insert and update
 * values, reads them back from ContentValues, and writes them to Parcels after the superclass
 * data. It looks rows up by the id pair rather than by the row id.
 */
package com.valrotra.codex.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

public abstract class DatabaseRelation
extends PersistentEntity {
    /**
     * Both ids start as UNSET_ID. The setters and fromContentValues turn null into that value, and
     * the getters do the same, so callers of the getters always get a number.
     */
    private Long leftId = DatabaseEntity.UNSET_ID;
    private Long rightId = DatabaseEntity.UNSET_ID;

    public DatabaseRelation(Parcel parcel) {
        super(parcel);
        // Reads the two ids after the superclass data, mirroring writeToParcel, which writes them
        // through the null-safe getters.
        this.leftId = parcel.readLong();
        this.rightId = parcel.readLong();
    }

    public DatabaseRelation() {
    }

    @Override
    public ContentValues toContentValues(ContentValues contentValues) {
        contentValues.put(this.getLeftIdColumn(), this.leftId);
        contentValues.put(this.getRightIdColumn(), this.rightId);
        return super.toContentValues(contentValues);
    }

    public abstract String getLeftIdColumn();

    public final void setLeftId(Long id) {
        Long value = id == null ? DatabaseEntity.UNSET_ID : id;
        this.leftId = value;
    }

    // Looks up the row linking both ids and, if found, loads its values into this relation.
    @Override
    protected boolean existsInDatabase(SQLiteDatabase database) {
        boolean found = false;
        ContentValues contentValues = new ContentValues();
        // The selection has one placeholder per id column, for example "book_author_book_id = ?
        // AND book_author_author_id = ?" for AuthorRelation. The ids are passed as bound string
        // arguments.
        String selection = String.format("%1$s = ? AND %2$s = ?", this.getLeftIdColumn(), this.getRightIdColumn());
        Cursor cursor = database.query(this.getTableName(), null, selection,
                new String[]{String.valueOf(this.getLeftId().longValue()), String.valueOf(this.getRightId().longValue())}, null, null, this.getIdColumn());
        if (cursor != null) {
            // Only the first row of the result, ordered by the id column, is loaded, so if several
            // rows share the pair, the one with the smallest id is used.
            if (cursor.moveToFirst()) {
                for (int column = 0; column < cursor.getColumnCount(); ++column) {
                    // Every column is copied as a string. getAsLong in fromContentValues parses
                    // these strings back, and a NULL id column becomes UNSET_ID.
                    contentValues.put(cursor.getColumnName(column), cursor.getString(column));
                }
                this.fromContentValues(contentValues);
                found = true;
            }
            cursor.close();
        }
        return found;
    }

    @Override
    public ContentValues toUpdateValues(ContentValues contentValues) {
        contentValues.put(this.getLeftIdColumn(), this.leftId);
        contentValues.put(this.getRightIdColumn(), this.rightId);
        return super.toUpdateValues(contentValues);
    }

    public abstract String getRightIdColumn();

    public final void setRightId(Long id) {
        Long value = id == null ? DatabaseEntity.UNSET_ID : id;
        this.rightId = value;
    }

    @Override
    public void fromContentValues(ContentValues contentValues) {
        Long leftValue = contentValues.getAsLong(this.getLeftIdColumn());
        if (leftValue == null) {
            leftValue = DatabaseEntity.UNSET_ID;
        }
        this.leftId = leftValue;
        Long rightValue = contentValues.getAsLong(this.getRightIdColumn());
        if (rightValue == null) {
            rightValue = DatabaseEntity.UNSET_ID;
        }
        this.rightId = rightValue;
        super.fromContentValues(contentValues);
    }

    public final Long getLeftId() {
        Long id = this.leftId == null ? DatabaseEntity.UNSET_ID : this.leftId;
        return id;
    }

    public final Long getRightId() {
        Long id = this.rightId == null ? DatabaseEntity.UNSET_ID : this.rightId;
        return id;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeLong(this.getLeftId());
        parcel.writeLong(this.getRightId());
    }
}
