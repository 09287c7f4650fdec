/*
 * Base for entities stored in SQLite. It owns the row id and implements insert, update, replace,
 * delete and load on top of the table name, id column and ContentValues mapping that each subclass
 * supplies. Writes ask the subclass for toContentValues or toUpdateValues. Reads put every column
 * into a ContentValues as text and hand it to fromContentValues. setId and getId replace a null id
 * with DatabaseEntity.UNSET_ID. The id is the first value in every Parcel, so subclass fields are
 * written and read after it.
 */
package com.valrotra.codex.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

/**
 * Базовый класс для сохраняемых в БД сущностей.
 */
public abstract class PersistentEntity
      implements DatabaseEntity
{
   private Long id = DatabaseEntity.UNSET_ID;

   public PersistentEntity()
   {
   }

   public PersistentEntity(Long id)
   {
      setId(id);
   }

   public PersistentEntity(Parcel source)
   {
      setId(source.readLong());
   }

   @Override
   public int describeContents()
   {
      return 0;
   }

   protected abstract boolean existsInDatabase(final SQLiteDatabase db);

   /**
    * Rows are ordered by the id column and only the first is used, so with duplicates the row with
    * the smallest id wins. With no match the method returns false and leaves this entity
    * unchanged.
    */
   protected boolean loadByColumn(final SQLiteDatabase db,
         String field, String param)
   {
      boolean success = false;
      ContentValues values = new ContentValues();
      String where = String.format("%1$s = ?", field);
      Cursor c = db.query(getTableName(),
            null, where,
            new String[]{param},
            null, null,
            getIdColumn()
      );
      if (c != null)
      {
         if (c.moveToFirst())
         {
            for (int i = 0; i < c.getColumnCount(); i++)
            {
               // Every column is copied as a string. fromContentValues relies on the typed
               // ContentValues getters to convert these strings back.
               values.put(c.getColumnName(i), c.getString(i));
            }
            fromContentValues(values);
            success = true;
         }
         c.close();
      }
      return success;
   }

   @Override
   public final boolean delete(final SQLiteDatabase db)
   {
      String where = String.format("%1$s = ?", getIdColumn());
      long id = db.delete(getTableName(),
            where,
            new String[]{getId().toString()});
      // Returns true when at least one row with this id was removed.
      return id > 0;
   }

   public void fromContentValues(final ContentValues values)
   {
      Long id = values.getAsLong(getIdColumn());
      // A row without the id column, such as the empty values from a failed load, resets the id to
      // UNSET_ID.
      setId(id == null ? DatabaseEntity.UNSET_ID : id);
   }

   @Override
   public final boolean insert(final SQLiteDatabase db)
   {
      ContentValues cv = toContentValues(new ContentValues());
      long id = db.insert(getTableName(), null, cv);
      // SQLiteDatabase.insert returns -1 on failure, so the id is only taken from a successful
      // insert.
      if (id > 0)
      {
         setId(id);
      }
      return id > 0;
   }

   /**
    * Loads the entity by its id when one is set, otherwise looks it up
    * through {@link #existsInDatabase(SQLiteDatabase)}.
    */
   @Override
   public final boolean exists(final SQLiteDatabase db)
   {
      boolean success = true;
      if (getId() != DatabaseEntity.UNSET_ID)
      {
         loadById(db);
         // loadById clears the id when no row matches. For example, an entity with id 7 and no
         // such row ends up with UNSET_ID, and that is turned into false here.
         if (getId() == DatabaseEntity.UNSET_ID)
         {
            success = false;
         }
      }
      else if (!existsInDatabase(db) || getId() == DatabaseEntity.UNSET_ID)
      {
         success = false;
      }
      return success;
   }

   public ContentValues toContentValues(final ContentValues values)
   {
      // The id is sent as null; insert and replace then take the row id that the database returns.
      values.putNull(getIdColumn());
      return values;
   }

   @Override
   public final boolean update(final SQLiteDatabase db)
   {
      // Only the columns from toUpdateValues change. The base version adds none, so each subclass
      // supplies every column it wants updated.
      ContentValues values = toUpdateValues(new ContentValues());
      String where = String.format("%1$s = ?", getIdColumn());
      long id = db.update(getTableName(),
            values, where,
            new String[]{getId().toString()});
      return id > 0;
   }

   /**
    * Inserts the row, or replaces the row with the same key, and takes the row's id.
    */
   @Override
   public boolean replace(final SQLiteDatabase db)
   {
      long id = db.replace(getTableName(), null, toContentValues(new ContentValues()));
      if (id > 0)
      {
         setId(id);
      }
      return id > 0;
   }

   public ContentValues toUpdateValues(final ContentValues values)
   {
      return values;
   }

   protected ContentValues loadValues(final SQLiteDatabase db,
         ContentValues values)
   {
      String where = String.format("%1$s = ?", getIdColumn());
      Cursor c = db.query(getTableName(),
            null,
            where,
            new String[]{getId().toString()},
            null,
            null,
            getIdColumn()
      );
      // With no row, the values come back as they were given, and loadById turns that into a reset
      // id.
      if (c != null)
      {
         if (c.moveToFirst())
         {
            for (int i = 0; i < c.getColumnCount(); i++)
            {
               values.put(c.getColumnName(i), c.getString(i));
            }
         }
         c.close();
      }
      return values;
   }

   public final void loadById(final SQLiteDatabase db)
   {
      ContentValues values = loadValues(db, new ContentValues());
      fromContentValues(values);
   }

   @Override
   public final Long getId()
   {
      return id == null ? DatabaseEntity.UNSET_ID : id;
   }

   @Override
   public int compareTo(Object object)
   {
      DatabaseEntity another = (DatabaseEntity) object;
      // Null ids sort first, and two null ids compare equal. Otherwise ids compare numerically,
      // and an other entity or id that is null puts this one after it.
      return id == null && another != null && another.getId() == null ? 0 :
            id == null ? -1 :
                  another != null && another.getId() != null
                  ? this.id.compareTo(another.getId()) : 1;
   }

   @Override
   public void writeToParcel(final Parcel dest, final int flags)
   {
      dest.writeLong(getId());
   }

   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((id == null) ? 0 : id.hashCode());
      return result;
   }

   @Override
   public boolean equals(final Object obj)
   {
      // Equality needs the same runtime class and equal ids, in line with hashCode, which also
      // uses only the id.
      boolean equals = true;
      if (this == obj)
         equals = true;
      else if (obj == null)
         equals = false;
      else if (getClass() != obj.getClass())
         equals = false;
      else
      {
         PersistentEntity other = (PersistentEntity) obj;
         if (id == null)
         {
            if (other.id != null)
               equals = false;
         }
         else if (!id.equals(other.id))
            equals = false;
      }
      return equals;
   }

   public final void setId(Long id)
   {
      this.id = id == null ? DatabaseEntity.UNSET_ID : id;
   }
}
