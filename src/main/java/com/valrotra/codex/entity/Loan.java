/*
 * Models one loan record, stored in the codex_loan table and passed between components as a
 * Parcel. fillValues maps the three dates to epoch milliseconds or SQL NULL, the two flags to the
 * text "true" or "false", and the contact and book ids to their columns. Both toContentValues and
 * toUpdateValues run fillValues before the base class adds its part, and fromContentValues
 * reverses the same mapping. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, after the base id. The attached Contact travels only through the
 * Parcel, never through the ContentValues.
 */
package com.valrotra.codex.entity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import java.util.Date;

public class Loan
      extends PersistentEntity
{

   /**
    * Defaults to false, and setReminder and setActive turn a null argument into false.
    * fromContentValues can still leave null when the column is absent.
    */
   private Boolean reminder = false;

   private Boolean active = false;

   /**
    * The contact and book ids default to DatabaseEntity.UNSET_ID. getContactId and getBookId also
    * return UNSET_ID when the field is null.
    */
   private Long contactId = DatabaseEntity.UNSET_ID;

   private Long bookId = DatabaseEntity.UNSET_ID;

   private Date loanDate;

   private Date returnDate;

   private Date dueDate;

   private Contact contact;

   /**
    * Android reads this static CREATOR field when rebuilding a Loan from a Parcel.
    */
   public static final Parcelable.Creator CREATOR = new LoanCreator();

   public Loan()
   {
   }

   public Loan(Long id)
   {
      super(id);
   }

   public Loan(Parcel source)
   {
      super(source);
      // A stored value of 0 or less means the date was null when written, so the field stays null.
      // A loan date at or before the epoch therefore also reads back as null.
      long dateTime = source.readLong();
      if (dateTime > 0)
      {
         loanDate = new Date(dateTime);
      }
      dateTime = source.readLong();
      if (dateTime > 0)
      {
         returnDate = new Date(dateTime);
      }
      dateTime = source.readLong();
      if (dateTime > 0)
      {
         dueDate = new Date(dateTime);
      }
      // The array length must equal the two flags written by writeToParcel, because
      // Parcel.readBooleanArray rejects a mismatched length.
      boolean[] booleans = new boolean[2];
      source.readBooleanArray(booleans);
      reminder = booleans[0];
      active = booleans[1];
      // The ids reuse the dateTime variable. A written 0, which stands for a null id, leaves the
      // UNSET_ID default in place.
      dateTime = source.readLong();
      if (dateTime > 0)
      {
         contactId = dateTime;
      }
      dateTime = source.readLong();
      if (dateTime > 0)
      {
         bookId = dateTime;
      }
      // A leading int of 1 means a Contact follows in the Parcel; 0 means none was attached.
      if (source.readInt() > 0)
      {
         contact = new Contact(source);
      }
   }

   private void fillValues(final ContentValues values)
   {
      if (loanDate != null)
      {
         values.put("loan_date", loanDate.getTime());
      }
      else
      {
         values.putNull("loan_date");
      }
      if (returnDate != null)
      {
         values.put("loan_return_date", returnDate.getTime());
      }
      else
      {
         values.putNull("loan_return_date");
      }
      if (dueDate != null)
      {
         values.put("loan_due_date", dueDate.getTime());
      }
      else
      {
         values.putNull("loan_due_date");
      }
      // Flags are stored as text, so true becomes "true". Reading them back relies on
      // ContentValues.getAsBoolean parsing that text.
      values.put("loan_reminder", reminder.toString());
      values.put("loan_active", active.toString());
      values.put("loan_contact_id", contactId);
      values.put("loan_book_id", bookId);
   }

   @Override
   public final ContentValues toContentValues(final ContentValues values)
   {
      fillValues(values);
      // The subclass columns go in first, then the base class adds its id entry to the same
      // object.
      return super.toContentValues(values);
   }

   public final Date getLoanDate()
   {
      return loanDate;
   }

   public final void setContact(Contact contact)
   {
      this.contact = contact;
   }

   public final void setReminder(Boolean reminder)
   {
      this.reminder = reminder == null ? false : reminder;
   }

   public final void setContactId(Long contactId)
   {
      this.contactId = contactId == null ? DatabaseEntity.UNSET_ID : contactId;
   }

   public final void setLoanDate(Date loanDate)
   {
      this.loanDate = loanDate;
   }

   @Override
   protected final boolean existsInDatabase(final SQLiteDatabase db)
   {
      // Returning false means exists() on a loan without an id reports false instead of searching
      // for a matching row.
      return false;
   }

   @Override
   public final ContentValues toUpdateValues(final ContentValues values)
   {
      fillValues(values);
      return super.toUpdateValues(values);
   }

   public final Date getReturnDate()
   {
      return returnDate;
   }

   public final void setActive(Boolean active)
   {
      this.active = active == null ? false : active;
   }

   public final void setBookId(Long bookId)
   {
      this.bookId = bookId == null ? DatabaseEntity.UNSET_ID : bookId;
   }

   public final void setReturnDate(Date returnDate)
   {
      this.returnDate = returnDate;
   }

   @Override
   public final String getTableName()
   {
      return "codex_loan";
   }

   @Override
   public final void fromContentValues(final ContentValues values)
   {
      // A date is only assigned when its column holds a value, so a missing or NULL column keeps
      // the current date rather than clearing it.
      Long dateTime = values.getAsLong("loan_date");
      if (dateTime != null)
      {
         loanDate = new Date(dateTime);
      }
      dateTime = values.getAsLong("loan_return_date");
      if (dateTime != null)
      {
         returnDate = new Date(dateTime);
      }
      dateTime = values.getAsLong("loan_due_date");
      if (dateTime != null)
      {
         dueDate = new Date(dateTime);
      }
      reminder = values.getAsBoolean("loan_reminder");
      active = values.getAsBoolean("loan_active");
      contactId = values.getAsLong("loan_contact_id");
      bookId = values.getAsLong("loan_book_id");
      super.fromContentValues(values);
   }

   public final void setDueDate(Date dueDate)
   {
      this.dueDate = dueDate;
   }

   @Override
   public final String getIdColumn()
   {
      return "loan_id";
   }

   public final Date getDueDate()
   {
      return dueDate;
   }

   public final Long getContactId()
   {
      return contactId != null ? contactId : DatabaseEntity.UNSET_ID;
   }

   public final Long getBookId()
   {
      return bookId != null ? bookId : DatabaseEntity.UNSET_ID;
   }

   public final Contact getContact()
   {
      return contact;
   }

   @Override public String toString()
   {
      // The format is day, month and four-digit year, then 24-hour hours and minutes. With no loan
      // date the result is an empty string.
      return loanDate != null ? DateFormat.format("dd/MM/yyyy HH:mm", loanDate)
            .toString() : "";
   }

   @Override
   public void writeToParcel(final Parcel dest, final int flags)
   {
      super.writeToParcel(dest, flags);
      // Null dates and ids are written as 0, which the Parcel constructor reads back as absent.
      // This order must stay in step with that constructor.
      dest.writeLong(loanDate != null ? loanDate.getTime() : 0);
      dest.writeLong(returnDate != null ? returnDate.getTime() : 0);
      dest.writeLong(dueDate != null ? dueDate.getTime() : 0);
      dest.writeBooleanArray(new boolean[]{reminder, active});
      dest.writeLong(contactId != null ? contactId : 0);
      dest.writeLong(bookId != null ? bookId : 0);
      if (contact != null)
      {
         dest.writeInt(1);
         contact.writeToParcel(dest, flags);
      }
      else
      {
         dest.writeInt(0);
      }
   }
}
