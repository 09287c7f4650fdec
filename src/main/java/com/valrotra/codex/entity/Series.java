/*
 * A NamedEntity bound to the table codex_series with id column series_id and name column
 * series_name. Storage, lookup by name and parcelling are inherited from NamedEntity.
 */
package com.valrotra.codex.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Series
      extends NamedEntity
{

   public Series()
   {
   }

   public Series(Long id)
   {
      super(id);
   }

   public Series(Parcel source)
   {
      super(source);
   }

   /**
    * Android reads this static CREATOR when rebuilding a Series from a Parcel.
    */
   public static final Parcelable.Creator CREATOR = new SeriesCreator();

   @Override
   public final String getTableName()
   {
      return "codex_series";
   }

   @Override
   public final String getIdColumn()
   {
      return "series_id";
   }

   @Override
   public final String getNameColumn()
   {
      return "series_name";
   }
}
