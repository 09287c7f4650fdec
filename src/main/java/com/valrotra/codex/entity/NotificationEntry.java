/*
 * Represents a stored notification tied to a book id, with an ISBN, a number, a message text and a
 * date. It is persisted in codex_notification and passed as a Parcel. fillValues writes the same
 * columns for inserts and updates, storing the date as epoch milliseconds or NULL, and
 * fromContentValues reads them back before the base class sets the id. An existing row is
 * recognised by an identical message. The Parcel constructor mirrors writeToParcel's field order
 * after the id.
 */
package com.valrotra.codex.entity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class NotificationEntry
      extends PersistentEntity
{

   private Long bookId = DatabaseEntity.UNSET_ID;

   private String isbn;

   private String number;

   private String message;

   private Date date;

   public NotificationEntry()
   {
   }

   public NotificationEntry(Long id)
   {
      super(id);
   }

   public NotificationEntry(Parcel source)
   {
      super(source);
      number = source.readString();
      message = source.readString();
      isbn = source.readString();
      // A book id of 0 or less, which is what a null id is written as, keeps the UNSET_ID default.
      // A date of 0 or less stays null.
      long dateTime = source.readLong();
      if (dateTime > 0)
      {
         bookId = dateTime;
      }
      dateTime = source.readLong();
      if (dateTime > 0)
      {
         date = new Date(dateTime);
      }
   }

   private void fillValues(final ContentValues values)
   {
      values.put("notification_book_id", bookId);
      if (date != null)
      {
         values.put("notification_date", date.getTime());
      }
      else
      {
         values.putNull("notification_date");
      }
      values.put("notification_isbn", isbn);
      values.put("notification_message", message);
      values.put("notification_number", number);
   }

   @Override
   public final ContentValues toContentValues(final ContentValues values)
   {
      fillValues(values);
      return super.toContentValues(values);
   }

   public final String getNumber()
   {
      return number;
   }

   public final void setNumber(String number)
   {
      this.number = number;
   }

   public final void setDate(Date date)
   {
      this.date = date;
   }

   @Override
   protected final boolean existsInDatabase(final SQLiteDatabase db)
   {
      // Matching is by message text alone: the first row in id order with the same message fills
      // this entry and supplies its id.
      return loadByColumn(db, "notification_message", message);
   }

   @Override
   public final ContentValues toUpdateValues(final ContentValues values)
   {
      fillValues(values);
      return super.toUpdateValues(values);
   }

   public final String getMessage()
   {
      return message;
   }

   public final void setMessage(String message)
   {
      this.message = message;
   }

   @Override
   public final String getTableName()
   {
      return "codex_notification";
   }

   @Override
   public final void fromContentValues(final ContentValues values)
   {
      bookId = values.getAsLong("notification_book_id");
      // The date is only overwritten when its column has a value. The other columns are assigned
      // directly and become null when missing.
      Long dateTime = values.getAsLong("notification_date");
      if (dateTime != null)
      {
         date = new Date(dateTime);
      }
      isbn = values.getAsString("notification_isbn");
      message = values.getAsString("notification_message");
      number = values.getAsString("notification_number");
      super.fromContentValues(values);
   }

   public final void setIsbn(String isbn)
   {
      this.isbn = isbn;
   }

   @Override
   public final String getIdColumn()
   {
      return "notification_id";
   }

   public final String getIsbn()
   {
      return isbn;
   }

   @Override public String toString()
   {
      return message != null ? message : "";
   }

   public static final Parcelable.Creator CREATOR = new
         NotificationEntryCreator();

   @Override
   public void writeToParcel(final Parcel dest, final int flags)
   {
      super.writeToParcel(dest, flags);
      dest.writeString(number);
      dest.writeString(message);
      dest.writeString(isbn);
      // Null ids and dates are sent as 0, so the reader can tell them apart from real values,
      // which are above 0.
      dest.writeLong(bookId != null ? bookId : 0);
      dest.writeLong(date != null ? date.getTime() : 0);
   }
}
