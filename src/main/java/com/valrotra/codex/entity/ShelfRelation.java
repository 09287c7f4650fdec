/*
 * A DatabaseRelation row in codex_book_shelf, keyed by book_shelf_id. Its left and right id
 * columns are book_shelf_book_id and book_shelf_shelf_id, and DatabaseRelation decides how those
 * columns are used.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ShelfRelation
      extends DatabaseRelation
{

   public ShelfRelation()
   {
   }

   public ShelfRelation(Parcel source)
   {
      super(source);
   }

   /**
    * Android reads this static CREATOR when rebuilding a ShelfRelation from a Parcel.
    */
   public static final Parcelable.Creator CREATOR = new
         ShelfRelationCreator();

   @Override
   public final String getLeftIdColumn()
   {
      return "book_shelf_book_id";
   }

   @Override
   public final String getRightIdColumn()
   {
      return "book_shelf_shelf_id";
   }

   @Override
   public final String getTableName()
   {
      return "codex_book_shelf";
   }

   @Override
   public final String getIdColumn()
   {
      return "book_shelf_id";
   }
}
