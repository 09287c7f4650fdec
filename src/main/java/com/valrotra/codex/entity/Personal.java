/*
 * Holds notes, four flags (read, signed, own it, favorite), a rating, a times-read count, and
 * start and end dates, persisted in codex_personal and passed as a Parcel. The setters and getters
 * replace null with false, 0 or 0.0, so flags and numbers read from outside are never null, while
 * dates and notes may be. fillValues serves both inserts and updates, storing flags as text, dates
 * as epoch milliseconds, and rejected notes or absent dates as NULL. fromContentValues reads the
 * same columns before the base class sets the id. The Parcel layout follows the base id and must
 * match writeToParcel field for field.
 */
package com.valrotra.codex.entity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.valrotra.common.StringUtils;

import java.util.Date;

public class Personal
      extends PersistentEntity
{

   private String notes;

   private Boolean read = false;

   private Boolean signed = false;

   private Double rating = 0.0;

   private Integer timesRead = 0;

   private Boolean ownIt = false;

   private Boolean favorite = false;

   private Date dateStart;

   private Date dateEnd;

   public Personal()
   {
   }

   public Personal(Long id)
   {
      super(id);
   }

   public Personal(Parcel source)
   {
      super(source);
      this.notes = source.readString();
      // The four flags come in the order read, signed, own it, favorite. The array length must
      // match the four written, because Parcel.readBooleanArray rejects a mismatch.
      boolean[] booleans = new boolean[4];
      source.readBooleanArray(booleans);
      read = booleans[0];
      signed = booleans[1];
      ownIt = booleans[2];
      favorite = booleans[3];
      long dateTime = source.readLong();
      if (dateTime > 0)
      {
         dateStart = new Date(dateTime);
      }
      dateTime = source.readLong();
      if (dateTime > 0)
      {
         dateEnd = new Date(dateTime);
      }
      // A negative count marks a null timesRead, and NaN marks a null rating. Either one leaves
      // the 0 or 0.0 default in place.
      int i = source.readInt();
      if (i >= 0)
      {
         timesRead = i;
      }
      Double d = source.readDouble();
      if (!d.isNaN())
      {
         rating = d;
      }
   }

   private void fillValues(final ContentValues values)
   {
      // Notes that StringUtils.isNotEmpty rejects are stored as NULL, so they read back as null
      // rather than as the value that was set.
      if (StringUtils.isNotEmpty(notes))
      {
         values.put("personal_notes", notes);
      }
      else
      {
         values.putNull("personal_notes");
      }
      // Flags go through the getters, so a null field is stored as "false".
      values.put("personal_read", getRead().toString());
      values.put("personal_signed", getSigned().toString());
      values.put("personal_own_it", getOwnIt().toString());
      values.put("personal_favorite", getFavorite().toString());
      if (dateStart != null)
      {
         values.put("personal_date_start", dateStart.getTime());
      }
      else
      {
         values.putNull("personal_date_start");
      }
      if (dateEnd != null)
      {
         values.put("personal_date_end", dateEnd.getTime());
      }
      else
      {
         values.putNull("personal_date_end");
      }
      values.put("personal_times_read", timesRead);
      values.put("personal_rating", rating);
   }

   @Override
   public final ContentValues toContentValues(final ContentValues values)
   {
      fillValues(values);
      return super.toContentValues(values);
   }

   public static final Parcelable.Creator CREATOR = new PersonalCreator();

   public final String getNotes()
   {
      return notes;
   }

   public final void setRead(Boolean read)
   {
      this.read = read == null ? false : read;
   }

   public final void setRating(Double rating)
   {
      this.rating = rating == null ? 0.0 : rating;
   }

   public final void setTimesRead(Integer timesRead)
   {
      this.timesRead = timesRead == null ? 0 : timesRead;
   }

   public final void setNotes(String notes)
   {
      this.notes = notes;
   }

   public final void setDateStart(Date dateStart)
   {
      this.dateStart = dateStart;
   }

   @Override
   protected final boolean existsInDatabase(final SQLiteDatabase db)
   {
      // With this returning false, exists() on an entry without an id reports false instead of
      // searching for a row.
      return false;
   }

   @Override
   public final ContentValues toUpdateValues(final ContentValues values)
   {
      fillValues(values);
      return super.toUpdateValues(values);
   }

   public final Boolean getRead()
   {
      return read != null ? read : false;
   }

   public final void setSigned(Boolean signed)
   {
      this.signed = signed == null ? false : signed;
   }

   public final void setDateEnd(Date dateEnd)
   {
      this.dateEnd = dateEnd;
   }

   @Override
   public final String getTableName()
   {
      return "codex_personal";
   }

   @Override
   public final void fromContentValues(final ContentValues values)
   {
      this.notes = values.getAsString("personal_notes");
      // Unlike the setters, these assignments can leave null when a column is missing. The getters
      // then report such a null as false, 0 or 0.0.
      read = values.getAsBoolean("personal_read");
      signed = values.getAsBoolean("personal_signed");
      ownIt = values.getAsBoolean("personal_own_it");
      favorite = values.getAsBoolean("personal_favorite");
      Long dateTime = values.getAsLong("personal_date_start");
      // Dates are only replaced when the column has a value, so a NULL column keeps any earlier
      // date.
      if (dateTime != null)
      {
         this.dateStart = new Date(dateTime);
      }
      dateTime = values.getAsLong("personal_date_end");
      if (dateTime != null)
      {
         this.dateEnd = new Date(dateTime);
      }
      this.timesRead = values.getAsInteger("personal_times_read");
      this.rating = values.getAsDouble("personal_rating");
      super.fromContentValues(values);
   }

   public final void setOwnIt(Boolean ownIt)
   {
      this.ownIt = ownIt == null ? false : ownIt;
   }

   @Override
   public final String getIdColumn()
   {
      return "personal_id";
   }

   public final void setFavorite(Boolean favorite)
   {
      this.favorite = favorite == null ? false : favorite;
   }

   public final Date getDateStart()
   {
      return dateStart;
   }

   public final Date getDateEnd()
   {
      return dateEnd;
   }

   public final Boolean getSigned()
   {
      return signed != null ? signed : false;
   }

   public final Double getRating()
   {
      return rating != null ? rating : 0.0;
   }

   public final Integer getTimesRead()
   {
      return timesRead != null ? timesRead : 0;
   }

   public final Boolean getOwnIt()
   {
      return ownIt != null ? ownIt : false;
   }

   public final Boolean getFavorite()
   {
      return favorite != null ? favorite : false;
   }

   @Override public String toString()
   {
      // Shows the notes, or an empty string when StringUtils.isEmpty accepts them.
      return StringUtils.isEmpty(notes) ? "" : notes;
   }

   @Override
   public void writeToParcel(final Parcel dest, final int flags)
   {
      super.writeToParcel(dest, flags);
      dest.writeString(notes);
      // Through the getters, an unset flag is written as false.
      dest.writeBooleanArray(new boolean[]{getRead(), getSigned(), getOwnIt(), getFavorite()});
      dest.writeLong(dateStart != null ? dateStart.getTime() : 0);
      dest.writeLong(dateEnd != null ? dateEnd.getTime() : 0);
      // -1 and NaN stand for null here, because the Parcel constructor treats a negative count and
      // a NaN rating as missing.
      dest.writeInt(timesRead != null ? timesRead : -1);
      dest.writeDouble(rating != null ? rating : Double.NaN);
   }
}
