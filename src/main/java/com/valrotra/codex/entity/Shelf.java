/*
 * A NamedEntity bound to the table codex_shelf with id column shelf_id and name column shelf_name.
 * Storage, lookup by name and parcelling are inherited.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Shelf
      extends NamedEntity
{

   public Shelf()
   {
   }

   public Shelf(Long id)
   {
      super(id);
   }

   public Shelf(Parcel source)
   {
      super(source);
   }

   /**
    * Android reads this static CREATOR when rebuilding a Shelf from a Parcel.
    */
   public static final Parcelable.Creator CREATOR = new ShelfCreator();

   @Override
   public final String getTableName()
   {
      return "codex_shelf";
   }

   @Override
   public final String getIdColumn()
   {
      return "shelf_id";
   }

   @Override
   public final String getNameColumn()
   {
      return "shelf_name";
   }
}
