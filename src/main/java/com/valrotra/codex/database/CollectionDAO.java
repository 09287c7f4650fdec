/*
 * Keeps the collections a book belongs to, using the codex_collection table and the
 * codex_book_collection link table. loadCollections builds a book's list from its link rows, and
 * saveCollections links every listed collection to the book. mergeCollections and
 * validateCollections clear a book's link rows and then delete any listed collection that no link
 * row names any more. The save, merge and validate methods combine a success flag with the
 * non-short-circuit &, so a failure does not stop the later steps; it only makes the final result
 * false.
 */
package com.valrotra.codex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Collection;
import com.valrotra.codex.entity.CollectionRelation;
import com.valrotra.codex.entity.NamedEntity;

import java.util.ArrayList;
import java.util.List;

public class CollectionDAO extends CodexDataAccess {

    public CollectionDAO(Context context) {
        super(context);
    }

    public CollectionDAO(Context context, SQLiteDatabase database) {
        super(context, database);
    }

    @Override
    public final int count() {
        return countRows("codex_collection");
    }

    @Override
    public final List<Long> queryNamed(NamedEntity entity) {
        // Book ids come from link rows whose collection column equals the entity's id. A null
        // entity throws on getId() before the lookup.
        return loadBookIds("codex_book_collection", "book_collection_book_id",
                "book_collection_collection_id", entity.getId());
    }

    public final void loadCollections(Book book) {
        // A book with a null id is left unchanged, because no link rows can be read for it.
        if (book.getId() != null) {
            final List<CollectionRelation> relations = loadRelations(book.getId(), CollectionRelation.class);
            // If the book has no link rows, its existing list is not overwritten. Collections that
            // fail to load are left out, so two links with one broken row yield a one-element
            // list.
            if (relations.size() > 0) {
                List<Collection> collections = new ArrayList<>();
                for (CollectionRelation relation : relations) {
                    Collection collection = new Collection(relation.getRightId());
                    if (loadEntity(collection)) {
                        collections.add(collection);
                    }
                }
                book.setCollections(collections);
            }
        }
    }

    public final boolean saveCollections(Book book, boolean success) {
        // A null list means nothing to link, and success is returned as given. The rebuilt list
        // drops null entries, and it is set to null when it ends up empty.
        if (book.getCollections() != null) {
            List<Collection> collections = new ArrayList<>();
            for (Collection collection : (List<Collection>) book.getCollections()) {
                if (collection != null) {
                    // Because & does not short-circuit, linkEntity is still called after a
                    // failure. From the first failure on, success stays false, so no later
                    // collection is added to the rebuilt list, even one whose link worked.
                    success = success & linkEntity(book.getId(), collection, CollectionRelation.class);
                    if (success && collection != null) {
                        collections.add(collection);
                    }
                }
            }
            book.setCollections((collections.size() > 0) ? collections : null);
        }
        return success;
    }

    public final boolean mergeCollections(Book oldBook, Book mergedBook, boolean success) {
        List<Collection> collections = oldBook.getCollections();
        if (collections != null) {
            // Link rows of the old book are deleted before the merged book's collections are
            // written.
            final List<CollectionRelation> relations = loadRelations(oldBook.getId(), CollectionRelation.class);
            for (CollectionRelation relation : relations) {
                success = success & relation.delete(getDatabase());
            }

            // Unused collections are pruned only after saving, so one that the merged book keeps
            // is found still linked and survives.
            success = success & saveCollections(mergedBook, success);
            for (Collection collection : collections) {
                success = success & deleteIfUnused(collection, success);
            }
        } else {
            // With no old collections there is nothing to unlink or prune, so only the merged
            // book's links are written.
            success = success & saveCollections(mergedBook, success);
        }
        return success;
    }

    public final boolean validateCollections(Book book, boolean success) {
        List<Collection> collections = book.getCollections();
        if (collections != null) {
            // All link rows of the book are removed before the counts, so this book no longer
            // keeps any collection alive. A null list leaves the links untouched.
            final List<CollectionRelation> relations = loadRelations(book.getId(), CollectionRelation.class);
            for (CollectionRelation relation : relations) {
                success = success & relation.delete(getDatabase());
            }
            for (Collection collection : collections) {
                success = success & deleteIfUnused(collection, success);
            }
        }
        return success;
    }

    /**
     * deleteEntity runs only when no row in codex_book_collection refers to this collection.
     */
    private boolean deleteIfUnused(Collection collection, boolean success) {
        if (collection != null) {
            // Counts link rows from every book, so any one remaining link keeps the collection.
            int amount = countRowsWhere("codex_book_collection", "book_collection_collection_id",
                    collection.getId());

            if (amount == 0) {
                success = success & deleteEntity(collection);
            }
        }
        return success;
    }

    @Override
    public final List<Collection> findAll() {
        List<Collection> collections = new ArrayList<>();

        final SQLiteDatabase database = getDatabase();
        // Fetches only ids, ordered by collection_name, then loads each collection by id on the
        // same database. A null cursor yields an empty list.
        final Cursor cursor = database.query("codex_collection",
                new String[]{ "collection_id" }, null, null,
                null, null, "collection_name");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Collection collection = new Collection(cursor.getLong(0));
                collection.loadById(database);
                collections.add(collection);
            }
            cursor.close();
        }

        return collections;
    }
}
