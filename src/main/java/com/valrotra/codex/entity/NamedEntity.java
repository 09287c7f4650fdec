/*
 * Shared base for entities identified by a single name column, which each subclass names through
 * getNameColumn. The name goes into both insert and update values, is read back in
 * fromContentValues, and is parcelled after the base id. Lookups by name go through loadByColumn,
 * which fills this entity from the first matching row, id included.
 */
package com.valrotra.codex.entity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

public abstract class NamedEntity
      extends PersistentEntity
{
   private String name;

   public NamedEntity()
   {
   }

   public NamedEntity(Long id)
   {
      super(id);
   }

   public NamedEntity(Parcel source)
   {
      super(source);
      name = source.readString();
   }

   @Override
   public ContentValues toContentValues(final ContentValues values)
   {
      // Only the name is put here. super.toContentValues is not called, so the base class's null
      // id entry is not added.
      values.put(getNameColumn(), name);
      return values;
   }

   @Override
   protected final boolean existsInDatabase(final SQLiteDatabase db)
   {
      return loadByColumn(db, getNameColumn(), name);
   }

   /**
    * A row with the same name is taken as this entity; only a new name adds a row.
    */
   @Override
   public boolean replace(final SQLiteDatabase db)
   {
      return existsInDatabase(db) || super.replace(db);
   }

   @Override
   public ContentValues toUpdateValues(final ContentValues values)
   {
      values.put(getNameColumn(), name);
      return values;
   }

   @Override
   public void fromContentValues(final ContentValues values)
   {
      name = values.getAsString(getNameColumn());
      super.fromContentValues(values);
   }

   public abstract String getNameColumn();

   public final void setCode(String code)
   {
      this.name = code;
   }

   public final String getCode()
   {
      return name;
   }

   @Override public String toString()
   {
      return name != null ? name : "";
   }

   @Override
   public void writeToParcel(final Parcel dest, final int flags)
   {
      super.writeToParcel(dest, flags);
      dest.writeString(name);
   }
}
