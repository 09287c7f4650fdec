/*
 * Moves a library database from an old table layout to a new one inside one SQLiteDatabase. The
 * entry point renames each old table to an _old name and runs the caller's create statements. It
 * then calls one copy routine per entity; each walks every row of an old table with a cursor,
 * reshapes the row into ContentValues and inserts it into the matching new table. Along the way,
 * references of 0 or below become -1, missing optional numbers are left out, integer flags become
 * "true"/"false" strings, and a book's collection column becomes a join row. Only after every
 * routine has read its source are the old tables, plus codex_serie and codex_book_loan, dropped.
 */
package com.valrotra.codex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrotra.common.StringUtils;
import com.valrotra.codex.utils.NameUtils;

/**
 * Has only static members; the private copy routines run solely through migrate and use the
 * inherited normalize on every text column they copy.
 */
final class LegacyDatabaseMigration extends MigrationBase {

    /**
     * These run before the create statements so each original table name is free for the new
     * schema while the old rows stay readable under the _old name; codex_serie and codex_book_loan
     * are not here because they are read under their own names and then dropped.
     */
    private final static String[] renameStatements = {
            "ALTER TABLE codex_publisher RENAME TO codex_publisher_old",
            "ALTER TABLE codex_personal RENAME TO codex_personal_old",
            "ALTER TABLE codex_book RENAME TO codex_book_old",
            "ALTER TABLE codex_author RENAME TO codex_author_old",
            "ALTER TABLE codex_book_author RENAME TO codex_book_author_old",
            "ALTER TABLE codex_identifier RENAME TO codex_identifier_old",
            "ALTER TABLE codex_category RENAME TO codex_category_old",
            "ALTER TABLE codex_book_category RENAME TO codex_book_category_old",
            "ALTER TABLE codex_collection RENAME TO codex_collection_old",
            "ALTER TABLE codex_contact RENAME TO codex_contact_old",
            "ALTER TABLE codex_loan RENAME TO codex_loan_old",
            "ALTER TABLE codex_store RENAME TO codex_store_old",
            "ALTER TABLE codex_wishlist RENAME TO codex_wishlist_old"
    };

    /**
     * Runs last in migrate, after every copy routine has finished reading; dropping any of these
     * earlier would leave a later query with no table to read. IF EXISTS lets a statement pass
     * when that table is not present.
     */
    private final static String[] dropStatements = {
            "DROP TABLE IF EXISTS codex_publisher_old",
            "DROP TABLE IF EXISTS codex_serie",
            "DROP TABLE IF EXISTS codex_personal_old",
            "DROP TABLE IF EXISTS codex_book_old",
            "DROP TABLE IF EXISTS codex_author_old",
            "DROP TABLE IF EXISTS codex_book_author_old",
            "DROP TABLE IF EXISTS codex_identifier_old",
            "DROP TABLE IF EXISTS codex_category_old",
            "DROP TABLE IF EXISTS codex_book_category_old",
            "DROP TABLE IF EXISTS codex_collection_old",
            "DROP TABLE IF EXISTS codex_contact_old",
            "DROP TABLE IF EXISTS codex_loan_old",
            "DROP TABLE IF EXISTS codex_book_loan",
            "DROP TABLE IF EXISTS codex_store_old",
            "DROP TABLE IF EXISTS codex_wishlist_old"
    };

    /**
     * Copies wishlist rows with their ids. A book or store reference of 0 or below is stored as
     * -1, e.g. wishlist_store_id 0 becomes -1 while 12 stays 12. The price is put only when
     * positive, so a 0.0 price leaves the new column to its default.
     */
    private static void migrateWishlist(SQLiteDatabase db) {
        Cursor cursor = db.query("codex_wishlist_old", null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Long   wishId      = cursor.getLong(cursor.getColumnIndex("wishlist_id"));
                long   bookId      = cursor.getLong(cursor.getColumnIndex("wishlist_book_id"));
                long   storeId     = cursor.getLong(cursor.getColumnIndex("wishlist_store_id"));
                double price       = cursor.getDouble(cursor.getColumnIndex("wishlist_price"));
                ContentValues vals = new ContentValues();
                vals.put("wishlist_id", wishId);
                vals.put("wishlist_book_id", bookId > 0 ? bookId : -1);
                vals.put("wishlist_store_id", storeId > 0 ? storeId : -1);
                if (price > 0) vals.put("wishlist_price", price);
                // insert returns -1 on failure instead of throwing and the result is not checked,
                // so a rejected row is skipped and the loop goes on.
                db.insert("codex_wishlist", null, vals);
            }
            cursor.close();
        }
    }
    
    // Renames the old tables, creates the new ones, copies the data over and drops the old tables
    public static void migrate(SQLiteDatabase db, String[] createStatements) {
        // Renames come first so the old rows survive under _old names before the caller's
        // createStatements run; each create statement is executed as given, in array order, and an
        // SQL error from either loop propagates out of migrate before any data is copied.
        for (String sql : renameStatements) db.execSQL(sql);
        for (String sql : createStatements) db.execSQL(sql);

        // PUBLISHERS

        Cursor cursor = db.query("codex_publisher_old", null, null, null, null, null, null);
        // Publishers are copied inline rather than in a helper: the id is kept and the name passed
        // through normalize.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Long   publisherId = cursor.getLong(cursor.getColumnIndex("publisher_id"));
                String name        = normalize(cursor.getString(cursor.getColumnIndex("publisher_name")));
                ContentValues vals = new ContentValues();
                vals.put("publisher_id", publisherId);
                vals.put("publisher_name", name);
                db.insert("codex_publisher", null, vals);
            }
            cursor.close();
        }

        // Each helper reads only old tables and writes only new ones, so none depends on another's
        // output; the database is the only state they share.
        migrateSeries(db);
        migratePersonals(db);
        migrateBooks(db);
        migrateAuthors(db);
        migrateIdentifiers(db);
        migrateCategories(db);
        migrateCollections(db);
        migrateContacts(db);
        migrateLoans(db);
        migrateStores(db);
        migrateWishlist(db);
        // Dropping happens only here, after the last read in migrateWishlist; if a copy throws,
        // this line is never reached and the _old tables remain.
        for (String sql : dropStatements) db.execSQL(sql);
    }

    /**
     * Copies stores by id with normalized name and address; a latitude or longitude of exactly 0.0
     * is left out, so a store saved at 0.0/0.0 gets no coordinates in the new table. The id read
     * into wishId is the store_id value.
     */
    private static void migrateStores(SQLiteDatabase db) {
        Cursor cursor = db.query("codex_store_old", null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Long   wishId      = cursor.getLong(cursor.getColumnIndex("store_id"));
                String name        = normalize(cursor.getString(cursor.getColumnIndex("store_name")));
                String address     = normalize(cursor.getString(cursor.getColumnIndex("store_address")));
                double lat         = cursor.getDouble(cursor.getColumnIndex("store_latitude"));
                double lng         = cursor.getDouble(cursor.getColumnIndex("store_longitude"));
                ContentValues vals = new ContentValues();
                vals.put("store_id", wishId);
                vals.put("store_name", name);
                vals.put("store_address", address);
                if (lat != 0.0) vals.put("store_latitude", lat);
                if (lng != 0.0) vals.put("store_longitude", lng);
                db.insert("codex_store", null, vals);
            }
            cursor.close();
        }
    }

    /**
     * Copies collections by id with normalized names; the book-to-collection links are written
     * separately by migrateBooks.
     */
    private static void migrateCollections(SQLiteDatabase db) {

        // COLLECTIONS

        Cursor cursor = db.query("codex_collection_old", null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Long   collectionId = cursor.getLong(cursor.getColumnIndex("collection_id"));
                String name         = normalize(cursor.getString(cursor.getColumnIndex("collection_name")));
                ContentValues vals  = new ContentValues();
                vals.put("collection_id", collectionId);
                vals.put("collection_name", name);
                db.insert("codex_collection", null, vals);
            }
            cursor.close();
        }
    }

    /**
     * Copies categories first, then the book-category pairs from the old join table.
     */
    private static void migrateCategories(SQLiteDatabase db) {

        // CATEGORIES

        Cursor cursor = db.query("codex_category_old", null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Long   categoryId  = cursor.getLong(cursor.getColumnIndex("category_id"));
                String name        = normalize(cursor.getString(cursor.getColumnIndex("category_name")));
                ContentValues vals = new ContentValues();
                vals.put("category_id", categoryId);
                vals.put("category_name", name);
                db.insert("codex_category", null, vals);
            }
            cursor.close();
        }

        // BOOK - CATEGORIES

        cursor = db.query("codex_book_category_old", null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Long bookId               = cursor.getLong(cursor.getColumnIndex("book_category_book_id"));
                Long categoryId           = cursor.getLong(cursor.getColumnIndex("book_category_category_id"));
                ContentValues vals        = new ContentValues();
                // The join row id is inserted as null instead of being copied, so the new table
                // decides it; only the book and category ids carry over, e.g. old pair (4, 9)
                // becomes (null, 4, 9).
                vals.putNull("book_category_id");
                vals.put("book_category_book_id", bookId);
                vals.put("book_category_category_id", categoryId);
                db.insert("codex_book_category", null, vals);
            }
            cursor.close();
        }
    }

    /**
     * Copies identifiers one to one, keeping id and book id and running type and value through
     * normalize; no -1 mapping is applied here, so a book id of 0 is stored as 0.
     */
    private static void migrateIdentifiers(SQLiteDatabase db) {
        Cursor cursor = db.query("codex_identifier_old", null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Long   identifierId     = cursor.getLong(cursor.getColumnIndex("identifier_id"));
                String identifierType   = normalize(cursor.getString(cursor.getColumnIndex("identifier_type")));
                String identifierValue  = normalize(cursor.getString(cursor.getColumnIndex("identifier_value")));
                Long   identifierBookId = cursor.getLong(cursor.getColumnIndex("identifier_book_id"));
                ContentValues vals      = new ContentValues();
                vals.put("identifier_id", identifierId);
                vals.put("identifier_type", identifierType);
                vals.put("identifier_value", identifierValue);
                vals.put("identifier_book_id", identifierBookId);
                db.insert("codex_identifier", null, vals);
            }
            cursor.close();
        }
    }

    /**
     * Copies books and turns each book's single collection id into a separate link row.
     */
    private static void migrateBooks(SQLiteDatabase db) {
        Cursor cursor = db.query("codex_book_old", null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Long   bookId            = cursor.getLong(cursor.getColumnIndex("book_id"));
                String bookTitle         = normalize(cursor.getString(cursor.getColumnIndex("book_title")));
                String bookSubtitle      = normalize(cursor.getString(cursor.getColumnIndex("book_subtitle")));
                long   publisherId       = cursor.getLong(cursor.getColumnIndex("book_publisher_id"));
                long   publishDate       = cursor.getLong(cursor.getColumnIndex("book_publish_date"));
                long   bookSerieId       = cursor.getLong(cursor.getColumnIndex("book_serie_id"));
                int    bookPageCount     = cursor.getInt(cursor.getColumnIndex("book_page_count"));
                String bookPrintType     = normalize(cursor.getString(cursor.getColumnIndex("book_print_type")));
                String bookCoverUrl      = normalize(cursor.getString(cursor.getColumnIndex("book_cover_url")));
                long   bookPersonalId    = cursor.getLong(cursor.getColumnIndex("book_personal_id"));
                long   bookCollectionId  = cursor.getLong(cursor.getColumnIndex("book_collection_id"));
                ContentValues vals = new ContentValues();
                vals.put("book_id", bookId);
                vals.put("book_title", bookTitle);
                vals.put("book_subtitle", bookSubtitle);
                // Publisher, series and personal references of 0 or below become -1, e.g.
                // book_serie_id 0 yields book_series_id -1; the old serie column feeds the new
                // series column.
                vals.put("book_publisher_id", publisherId > 0 ? publisherId : -1);
                vals.put("book_series_id", bookSerieId > 0 ? bookSerieId : -1);
                vals.put("book_personal_id", bookPersonalId > 0 ? bookPersonalId : -1);
                // Publish date and page count are omitted when not positive, so their new columns
                // keep their defaults.
                if (publishDate > 0) vals.put("book_publish_date", publishDate);
                if (bookPageCount > 0) vals.put("book_page_count", bookPageCount);
                vals.put("book_print_type", bookPrintType);
                // The old cover URL value goes into book_cover_file, changed only by normalize.
                vals.put("book_cover_file", bookCoverUrl);
                db.insert("codex_book", null, vals);
                // The link is written after the book insert; e.g. book 5 with collection 7 gives
                // the row (null, 5, 7), while collection 0 writes nothing.
                if (bookCollectionId > 0) {
                    ContentValues collVals = new ContentValues();
                    collVals.putNull("book_collection_id");
                    collVals.put("book_collection_book_id", bookId);
                    collVals.put("book_collection_collection_id", bookCollectionId);
                    db.insert("codex_book_collection", null, collVals);
                }
            }
            cursor.close();
        }
    }

    /**
     * Copies personal data, moving personal_description into personal_notes.
     */
    private static void migratePersonals(SQLiteDatabase db) {
        Cursor cursor = db.query("codex_personal_old", null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Long   personalId         = cursor.getLong(cursor.getColumnIndex("personal_id"));
                String personalDsc        = normalize(cursor.getString(cursor.getColumnIndex("personal_description")));
                int    personalRead       = cursor.getInt(cursor.getColumnIndex("personal_read"));
                int    personalSigned     = cursor.getInt(cursor.getColumnIndex("personal_signed"));
                int    personalOwnIt      = cursor.getInt(cursor.getColumnIndex("personal_own_it"));
                int    personalTtimesRead = cursor.getInt(cursor.getColumnIndex("personal_times_read"));
                int    personalRating     = cursor.getInt(cursor.getColumnIndex("personal_rating"));
                long   personalDateStart  = cursor.getLong(cursor.getColumnIndex("personal_date_start"));
                long   personalDateEnd    = cursor.getLong(cursor.getColumnIndex("personal_date_end"));
                ContentValues vals        = new ContentValues();
                vals.put("personal_id", personalId);
                vals.put("personal_notes", personalDsc);
                // Any positive integer flag becomes the string "true" and 0 or below becomes
                // "false", as Boolean.toString produces them; personal_favorite has no old source
                // and is always "false".
                vals.put("personal_read", personalRead > 0 ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
                vals.put("personal_signed", personalSigned > 0 ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
                vals.put("personal_own_it", personalOwnIt > 0 ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
                vals.put("personal_favorite", Boolean.FALSE.toString());
                // Times read and both dates are put only when positive; otherwise their new
                // columns are left unset.
                if (personalTtimesRead > 0) vals.put("personal_times_read", personalTtimesRead);
                // Ratings are stored divided by ten as a double, e.g. 35 becomes 3.5 and 7 becomes
                // 0.7; a rating of 0 is left out instead of stored as 0.0.
                if (personalRating > 0) vals.put("personal_rating", personalRating / 10d);
                if (personalDateStart > 0) vals.put("personal_date_start", personalDateStart);
                if (personalDateEnd > 0) vals.put("personal_date_end", personalDateEnd);
                db.insert("codex_personal", null, vals);
            }
            cursor.close();
        }
    }

    /**
     * Copies loans, pulling each loan's book and active flag from codex_book_loan with one query
     * per loan.
     */
    private static void migrateLoans(SQLiteDatabase db) {
        Cursor cursor = db.query("codex_loan_old", null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Long loanId       = cursor.getLong(cursor.getColumnIndex("loan_id"));
                long loanDate     = cursor.getLong(cursor.getColumnIndex("loan_date"));
                long loanRetDate  = cursor.getLong(cursor.getColumnIndex("loan_return_date"));
                long loanContacId = cursor.getLong(cursor.getColumnIndex("loan_contact_id"));
                Cursor bcursor    = db.query("codex_book_loan", null, "book_loan_loan_id = ?", new String[] { String.valueOf(loanId) }, null, null, null);
                // Defaults used when no codex_book_loan row matches: the book becomes -1 and the
                // loan inactive. When several rows match, the loop overwrites these, so the last
                // row read wins.
                long bookId = 0;
                long active = 0;
                if (bcursor != null) {
                    while (bcursor.moveToNext()) {
                        bookId = bcursor.getLong(bcursor.getColumnIndex("book_loan_book_id"));
                        active = bcursor.getLong(bcursor.getColumnIndex("book_loan_active"));
                    }
                    bcursor.close();
                }
                ContentValues vals = new ContentValues();
                vals.put("loan_id", loanId);
                // loan_date is copied as is, even when 0.
                vals.put("loan_date", loanDate);
                if (loanRetDate > 0) vals.put("loan_return_date", loanRetDate);
                vals.put("loan_contact_id", loanContacId > 0 ? loanContacId : -1);
                vals.put("loan_book_id", bookId > 0 ? bookId : -1);
                vals.put("loan_active", active > 0 ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
                // A reminder is set only for an active loan that has a return date, and that date
                // then becomes the due date; e.g. active 1 with return date 1500 gives reminder
                // "true" and due date 1500, while active 0 gives reminder "false" and no due date.
                if (active > 0 && loanRetDate > 0) { 
                    vals.put("loan_reminder", Boolean.TRUE.toString());
                    vals.put("loan_due_date", loanRetDate);
                } else vals.put("loan_reminder", Boolean.FALSE.toString());
                db.insert("codex_loan", null, vals);
            }
            cursor.close();
        }
    }

    /**
     * Reads codex_serie under its original name, since it is not in the rename list, and writes
     * the renamed series columns into codex_series; the old table is dropped only at the end of
     * migrate.
     */
    private static void migrateSeries(SQLiteDatabase db) {
        Cursor cursor = db.query("codex_serie", null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Long   serieId     = cursor.getLong(cursor.getColumnIndex("serie_id"));
                String serieName   = normalize(cursor.getString(cursor.getColumnIndex("serie_name")));
                ContentValues vals = new ContentValues();
                vals.put("series_id", serieId);
                vals.put("series_name", serieName);
                db.insert("codex_series", null, vals);
            }
            cursor.close();
        }
    }

    /**
     * Copies authors first, then their book links from the old join table.
     */
    private static void migrateAuthors(SQLiteDatabase db) {

        // AUTHORS

        Cursor cursor = db.query("codex_author_old", null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Long   authorId     = cursor.getLong(cursor.getColumnIndex("author_id"));
                String name         = normalize(cursor.getString(cursor.getColumnIndex("author_name")));
                // The code allows splitName to return null, in which case only the full name is
                // stored; otherwise the first token fills author_first_name and a second token,
                // when present, author_last_name.
                String[] tokens     = NameUtils.splitName(name, true);
                ContentValues vals  = new ContentValues();
                vals.put("author_id", authorId);
                vals.put("author_name", name);
                if (tokens != null) {
                    vals.put("author_first_name", tokens[0]);
                    if (tokens.length > 1) {
                        vals.put("author_last_name", tokens[1]);
                    }
                }
                db.insert("codex_author", null, vals);
            }
            cursor.close();
        }

        // BOOK - AUTHORS

        cursor = db.query("codex_book_author_old", null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Long bookId               = cursor.getLong(cursor.getColumnIndex("book_author_book_id"));
                Long authorId             = cursor.getLong(cursor.getColumnIndex("book_author_author_id"));
                ContentValues vals        = new ContentValues();
                // As with category links, the link id is inserted as null and only the book and
                // author ids carry over.
                vals.putNull("book_author_id");
                vals.put("book_author_book_id", bookId);
                vals.put("book_author_author_id", authorId);
                db.insert("codex_book_author", null, vals);
            }
            cursor.close();
        }
    }
    
    /**
     * Copies contacts, splitting names into first and last name the same way as for authors.
     */
    private static void migrateContacts(SQLiteDatabase db) {
        Cursor cursor = db.query("codex_contact_old", null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Long   contactId         = cursor.getLong(cursor.getColumnIndex("contact_id"));
                String contactName       = normalize(cursor.getString(cursor.getColumnIndex("contact_name")));
                String contactType       = normalize(cursor.getString(cursor.getColumnIndex("contact_type")));
                String contactPhonebooId = normalize(cursor.getString(cursor.getColumnIndex("contact_phonebook_id")));
                String[] tokens          = NameUtils.splitName(contactName, true);
                ContentValues vals       = new ContentValues();
                vals.put("contact_id", contactId);
                vals.put("contact_name", contactName);
                vals.put("contact_type", contactType);
                // A phonebook id that StringUtils.isBlank reports as blank is stored as the
                // literal "none"; any other value is kept.
                vals.put("contact_phonebook_id", StringUtils.isBlank(contactPhonebooId) ?
                                                "none" : contactPhonebooId);
                if (tokens != null) {
                    vals.put("contact_first_name", tokens[0]);
                    if (tokens.length > 1) {
                        vals.put("contact_last_name", tokens[1]);
                    }
                }
                db.insert("codex_contact", null, vals);
            }
            cursor.close();
        }
    }
}
