/*
 * Opens the book catalog SQLite database and builds its schema, with link tables for the
 * many-to-many relations and a personal-data row per book. On first open, onCreate runs every
 * CREATE TABLE IF NOT EXISTS statement in array order. On an upgrade, a version 1 database first
 * has each non-null book cover value cut down to a bare file name inside its own transaction. Any
 * database at version 2 or lower is then handed, with the same statement list, to
 * LegacyDatabaseMigration.migrate. The stored version moves to 3 once onUpgrade returns.
 */
package com.valrotra.codex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * The createStatements entries are kept so that each table comes after every table its foreign
 * keys reference. For example, publisher, series and personal precede codex_book, and codex_book
 * precedes the link, loan, wishlist and notification tables.
 */
public final class BooksDatabaseHelper extends SQLiteOpenHelper {

    // ======================================================================================================
    // Static fields, initializations
    // ======================================================================================================
    private static final String[] createStatements = {
            "CREATE TABLE IF NOT EXISTS codex_publisher (publisher_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, publisher_name VARCHAR(128) NOT NULL)",
            "CREATE TABLE IF NOT EXISTS codex_series (series_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, series_name VARCHAR(48) NOT NULL)",
            "CREATE TABLE IF NOT EXISTS codex_personal (personal_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, personal_notes VARCHAR(512) NULL, personal_read VARCHAR(8) NULL, personal_date_start DATETIME NULL, personal_date_end DATETIME NULL, personal_signed VARCHAR(8) NULL, personal_rating DOUBLE NULL, personal_times_read INTEGER NULL, personal_own_it VARCHAR(8) NULL, personal_favorite VARCHAR(8) NULL)",
            "CREATE TABLE IF NOT EXISTS codex_book (book_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, book_title VARCHAR(128) NOT NULL, book_subtitle VARCHAR(128) NULL, book_publisher_id INTEGER NULL, book_publish_date DATETIME NULL, book_edition INT NULL, book_series_id INTEGER NULL, book_language VARCHAR(64) NULL, book_page_count INTEGER NULL, book_print_type VARCHAR(16) NULL, book_cover_url VARCHAR(256) NULL, book_cover_file VARCHAR(256) NULL, book_description VARCHAR(1024) NULL, book_personal_id INTEGER NULL, FOREIGN KEY (book_publisher_id) REFERENCES codex_publisher (publisher_id), FOREIGN KEY (book_series_id) REFERENCES codex_series (series_id), FOREIGN KEY (book_personal_id) REFERENCES codex_personal (personal_id))",
            "CREATE TABLE IF NOT EXISTS codex_author (author_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, author_name VARCHAR(128) NOT NULL, author_first_name VARCHAR(64) NOT NULL, author_last_name VARCHAR(64) NULL)",
            "CREATE TABLE IF NOT EXISTS codex_book_author (book_author_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, book_author_book_id INTEGER NOT NULL, book_author_author_id INTEGER NOT NULL, FOREIGN KEY (book_author_book_id) REFERENCES codex_book (book_id), FOREIGN KEY (book_author_author_id) REFERENCES codex_author (author_id))",
            "CREATE TABLE IF NOT EXISTS codex_identifier (identifier_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, identifier_type VARCHAR(10) NOT NULL, identifier_value VARCHAR(32) NOT NULL, identifier_book_id INTEGER NOT NULL, FOREIGN KEY (identifier_book_id) REFERENCES codex_book (book_id))",
            "CREATE TABLE IF NOT EXISTS codex_category (category_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, category_name VARCHAR(48) NOT NULL)",
            "CREATE TABLE IF NOT EXISTS codex_book_category (book_category_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, book_category_book_id INTEGER NOT NULL, book_category_category_id INTEGER NOT NULL, FOREIGN KEY (book_category_book_id) REFERENCES codex_book (book_id), FOREIGN KEY (book_category_category_id) REFERENCES codex_category (category_id))",
            "CREATE TABLE IF NOT EXISTS codex_collection (collection_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, collection_name VARCHAR(48) NOT NULL)",
            "CREATE TABLE IF NOT EXISTS codex_book_collection (book_collection_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, book_collection_book_id INTEGER NOT NULL, book_collection_collection_id INTEGER NOT NULL, FOREIGN KEY (book_collection_book_id) REFERENCES codex_book (book_id), FOREIGN KEY (book_collection_collection_id) REFERENCES codex_collection (collection_id))",
            "CREATE TABLE IF NOT EXISTS codex_shelf (shelf_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, shelf_name VARCHAR(48) NOT NULL)",
            "CREATE TABLE IF NOT EXISTS codex_book_shelf (book_shelf_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, book_shelf_book_id INTEGER NOT NULL, book_shelf_shelf_id INTEGER NOT NULL, FOREIGN KEY (book_shelf_book_id) REFERENCES codex_book (book_id), FOREIGN KEY (book_shelf_shelf_id) REFERENCES codex_shelf (shelf_id))",
            "CREATE TABLE IF NOT EXISTS codex_contact (contact_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, contact_name VARCHAR(128) NOT NULL, contact_first_name VARCHAR(64) NOT NULL, contact_last_name VARCHAR(64) NULL, contact_type VARCHAR(16) NOT NULL, contact_phonebook_id VARCHAR(16) NOT NULL)",
            "CREATE TABLE IF NOT EXISTS codex_loan (loan_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, loan_date DATETIME NOT NULL, loan_return_date DATETIME NULL, loan_due_date DATETIME NULL, loan_reminder VARCHAR(8) NULL, loan_active VARCHAR(8) NULL, loan_contact_id INTEGER NOT NULL, loan_book_id INTEGER NOT NULL, FOREIGN KEY (loan_book_id) REFERENCES codex_book (book_id), FOREIGN KEY (loan_contact_id) REFERENCES codex_contact (contact_id))",
            "CREATE TABLE IF NOT EXISTS codex_store (store_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, store_name VARCHAR(128) NOT NULL, store_web_address VARCHAR(256) NULL, store_address VARCHAR(256) NULL, store_latitude DOUBLE NULL, store_longitude DOUBLE NULL)",
            "CREATE TABLE IF NOT EXISTS codex_wishlist (wishlist_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, wishlist_book_id INTEGER NOT NULL, wishlist_store_id INTEGER NOT NULL, wishlist_price DOUBLE NULL, wishlist_web_address VARCHAR(256) NULL, FOREIGN KEY (wishlist_book_id) REFERENCES codex_book (book_id), FOREIGN KEY (wishlist_store_id) REFERENCES codex_store (store_id))",
            "CREATE TABLE IF NOT EXISTS codex_notification (notification_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, notification_number VARCHAR(48) NOT NULL, notification_date DATETIME NOT NULL, notification_message VARCHAR(140) NOT NULL, notification_isbn VARCHAR(20) NULL, notification_book_id INTEGER NULL, FOREIGN KEY (notification_book_id) REFERENCES codex_book (book_id))"
    };

    // ======================================================================================================
    // Lifecycle
    // ======================================================================================================

    public BooksDatabaseHelper(Context context) {
        // SQLiteOpenHelper compares the stored schema version with 3 on the first open, then calls
        // onCreate for a new file or onUpgrade for an older one. Raising this number is what
        // triggers an upgrade. The null factory selects the default cursor.
        super(context, "CodexBooksDatabase", null, 3);
    }

    // ======================================================================================================
    // Public behavior
    // ======================================================================================================

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // IF NOT EXISTS lets a statement run against a table that is already there without
        // failing, so the list can also be replayed by the upgrade path.
        for (String createStatement : BooksDatabaseHelper.createStatements) {
            database.execSQL(createStatement);
        }
    }

    /**
     * The blocks are cumulative and keyed only on oldVersion, with newVersion unused. From 1, both
     * the cover rewrite and the legacy step run. From 2, only the legacy step runs.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Starts true and is ANDed with each row's update result, so a single update that changes
        // no row leaves the cover transaction uncommitted.
        boolean coverFilesMigrated;
        // A database at version 1 first gets its cover paths rewritten, then the version 2
        // migration below.
        if (oldVersion == 1) {
            CoverFileMigration coverFileMigration = new CoverFileMigration();
            String[] migrations = BooksDatabaseHelper.createStatements;

            coverFilesMigrated = true;

            // This transaction is nested in the one SQLiteOpenHelper opens around onUpgrade. On
            // Android, ending a nested transaction that was not marked successful makes the
            // enclosing transaction roll back as well.
            database.beginTransaction();

            // Selects only books that have a cover value, ordered by id. The formatted selection
            // reads "book_cover_url IS NOT NULL".
            Cursor resultSet = database.query("codex_book", new String[]{
                            "book_id",
                            "book_cover_url"
                    },
                    String.format("%1$s IS NOT NULL", "book_cover_url"),
                    null, null, null, "book_id");

            if (resultSet != null) {
                while (resultSet.moveToNext()) {
                    int bookId = resultSet.getInt(resultSet.getColumnIndex("book_id"));
                    String oldName = resultSet.getString(resultSet.getColumnIndex("book_cover_url"));
                    String newName = CoverFileMigration.resolveCoverPath(oldName);
                    File newFile = new File(newName);
                    // Only the last path segment is kept. For example, a resolved path
                    // "/data/covers/12.jpg" is stored as "12.jpg".
                    String bareName = newFile.getName();

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("book_cover_url", bareName);
                    // The id is written into the WHERE text, e.g. "book_id = 42". update returns
                    // the number of rows changed, so each book must match exactly one or more rows
                    // for the flag to stay true.
                    coverFilesMigrated &= database.update("codex_book", contentValues,
                            String.format("%1$s = %2$d", "book_id", Integer.valueOf(bookId)),
                            null) > 0;
                }
                resultSet.close();
            }

            // With no cover rows, the loop never runs, the flag stays true, and the empty
            // transaction is committed.
            if (coverFilesMigrated) {
                database.setTransactionSuccessful();
            }

            database.endTransaction();
        }


        // Runs for databases coming from version 1 (after the cover rewrite) or version 2. It
        // receives the full create list so the legacy step can work with the current table
        // definitions.
        if (oldVersion <= 2) {
            LegacyDatabaseMigration legacyDatabaseMigration = new LegacyDatabaseMigration();
            String[] statements = BooksDatabaseHelper.createStatements;
            LegacyDatabaseMigration.migrate(database, statements);
        }
    }
}
