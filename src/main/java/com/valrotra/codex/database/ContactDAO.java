/*
 * Counts contacts, finds the books tied to a contact through the loan table, and lists every
 * contact, sorted by a name column chosen from the user's preferences.
 */
package com.valrotra.codex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrotra.codex.entity.Contact;
import com.valrotra.codex.entity.NamedEntity;
import com.valrotra.codex.settings.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts, to whom books are lent; a contact's books are the books lent to that contact.
 */
public class ContactDAO extends CodexDataAccess {

    public ContactDAO(Context context) {
        super(context);
    }

    public ContactDAO(Context context, SQLiteDatabase database) {
        super(context, database);
    }

    @Override
    public final int count() {
        return countRows("codex_contact");
    }

    @Override
    public final List<Long> queryNamed(NamedEntity entity) {
        // Book ids come from rows of codex_loan whose loan_contact_id equals the contact's id.
        return loadBookIds("codex_loan", "loan_book_id", "loan_contact_id", entity.getId());
    }

    @Override
    public final List<Contact> findAll() {
        // The preference is read anew on each call, so a change applies to the next listing. True
        // sorts by contact_first_name, false by contact_last_name.
        final boolean useFirstName = new Preferences(getContext()).isUseFirstName();
        List<Contact> contacts = new ArrayList<>();
        final String orderBy = useFirstName ? "contact_first_name" : "contact_last_name";

        final SQLiteDatabase database = getDatabase();
        final Cursor cursor = database.query("codex_contact",
                new String[]{ "contact_id" }, null, null,
                null, null, orderBy);

        // Only ids are fetched, already in sorted order, then each contact is loaded by id, so the
        // list keeps the sort. A null cursor gives an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Contact contact = new Contact(cursor.getLong(0));
                contact.loadById(database);
                contacts.add(contact);
            }
            cursor.close();
        }

        return contacts;
    }
}
