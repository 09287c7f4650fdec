/*
 * A NamedEntity bound to the table codex_publisher with id column publisher_id and name column
 * publisher_name. All persistence, lookup by name and Parcel handling come from NamedEntity.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Publisher
      extends NamedEntity
{

   public Publisher()
   {
   }

   public Publisher(Long id)
   {
      super(id);
   }

   public Publisher(Parcel source)
   {
      super(source);
   }

   /**
    * Android reads this static CREATOR when rebuilding a Publisher from a Parcel.
    */
   public static final Parcelable.Creator CREATOR = new PublisherCreator();

   @Override
   public final String getTableName()
   {
      return "codex_publisher";
   }

   @Override
   public final String getIdColumn()
   {
      return "publisher_id";
   }

   @Override
   public final String getNameColumn()
   {
      return "publisher_name";
   }
}
