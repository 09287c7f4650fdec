package com.valrotra.codex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The phone's contacts app for the tests: one contact, with its name and phone number.
 */
public class TestContacts extends ContentProvider {

    static String name;
    static String number;

    static void install(String contactName, String phoneNumber) {
        name = contactName;
        number = phoneNumber;
        Robolectric.buildContentProvider(TestContacts.class).create("com.android.contacts");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "display_name", "contact_id", "data1"});
        cursor.addRow(new Object[] {"5", name, "5", number});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
