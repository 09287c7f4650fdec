/*
 * Manages a book's single publisher, whose id is held in the book_publisher_id column of
 * codex_book rather than in a link table; a publisher's books are found through that same column.
 * assignPublisher loads the publisher named by the book's id field. savePublisher stores the
 * book's publisher and copies its id back onto the book. validatePublisher deletes the publisher
 * once no book row refers to it.
 */
package com.valrotra.codex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.DatabaseEntity;
import com.valrotra.codex.entity.NamedEntity;
import com.valrotra.codex.entity.Publisher;

import java.util.ArrayList;
import java.util.List;

public class PublisherDAO extends CodexDataAccess {

    public PublisherDAO(Context context) {
        super(context);
    }

    public PublisherDAO(Context context, SQLiteDatabase database) {
        super(context, database);
    }

    @Override
    public final int count() {
        return countRows("codex_publisher");
    }

    @Override
    public final List<Long> queryNamed(NamedEntity entity) {
        return loadBookIds("codex_book", "book_id",
                "book_publisher_id", entity.getId());
    }

    public final void assignPublisher(Book book) {
        // A null or unset id loads nothing, and so does a failed load; either way the book keeps
        // whatever publisher it already had.
        if ((book.getPublisherId() != null) && (book.getPublisherId() != DatabaseEntity.UNSET_ID)) {
            Publisher publisher = new Publisher(book.getPublisherId());
            if (loadEntity(publisher)) {
                book.setPublisher(publisher);
            }
        }
    }

    public final boolean savePublisher(Book book, boolean success) {
        Publisher publisher = book.getPublisher();
        if (publisher != null) {
            // saveEntity is called before success is read, so the save runs even after an earlier
            // failure.
            success = saveEntity(publisher) & success;
            // The id is copied onto the book only if every step so far succeeded, so on failure
            // the book's publisher id is left as it was.
            if (success && publisher != null) {
                book.setPublisher(publisher);
                book.setPublisherId(publisher.getId());
            }
        }
        return success;
    }

    /**
     * deleteEntity runs for the book's publisher only when no book row refers to its id.
     */
    public final boolean validatePublisher(Book book, boolean success) {
        Publisher publisher = book.getPublisher();
        if (publisher != null) {
            // The count covers every book row, so a publisher that any book still names, including
            // this one if its row refers to it, is kept.
            int amount = countRowsWhere("codex_book", "book_publisher_id",
                    publisher.getId());

            if (amount == 0) {
                success = success & deleteEntity(publisher);
            }
        }
        return success;
    }

    @Override
    public final List<Publisher> findAll() {
        List<Publisher> publishers = new ArrayList<>();
        final SQLiteDatabase database = getDatabase();
        // Reads ids ordered by publisher_name, then loads each publisher by id. A null cursor
        // gives an empty list.
        final Cursor cursor = database.query("codex_publisher",
                new String[]{ "publisher_id" }, null, null,
                null, null, "publisher_name");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Publisher publisher = new Publisher(cursor.getLong(0));
                publisher.loadById(database);
                publishers.add(publisher);
            }
            cursor.close();
        }

        return publishers;
    }
}
