/*
 * Stands in for another app's content provider, such as contacts. install keeps one column set and
 * one row in static fields and registers the provider under an authority. Every later query
 * returns a fresh cursor holding just that row, whatever its arguments, while inserts, updates and
 * deletes change nothing.
 */
package com.valrotra.codex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Another app's content for the tests, such as the contacts app or the gallery: one row that every
 * query gets.
 */
public class TestProvider extends ContentProvider {

    /**
     * Static, so the instance created in install sees the row; a later install replaces the row
     * for every authority.
     */
    private static String[] columns;
    private static Object[] row;

    public static void install(String authority, String[] rowColumns, Object... rowValues) {
        columns = rowColumns;
        row = rowValues;
        Robolectric.buildContentProvider(TestProvider.class).create(authority);
    }

    /**
     * The contacts app with one contact, its name and phone number.
     */
    static void contact(String name, String number) {
        // Columns and values pair by position: _id and contact_id both get "5", display_name the
        // name and data1 the number.
        install("com.android.contacts", new String[] {"_id", "display_name", "contact_id", "data1"}, "5", name, "5",
                number);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // A new cursor is built on each call, so each caller gets its own, positioned before the
        // single row.
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(row);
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
