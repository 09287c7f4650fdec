/*
 * Maintains which shelves hold a book, using the codex_shelf table and the codex_book_shelf link
 * table. loadShelves reads a book's links into its shelf list, and saveShelves creates a link for
 * each listed shelf. mergeShelves and validateShelves remove a book's link rows and then delete
 * listed shelves that no link row names any more. Each of these combines a success flag with the
 * non-short-circuit &, so all steps run and any failure turns the result false.
 */
package com.valrotra.codex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.NamedEntity;
import com.valrotra.codex.entity.Shelf;
import com.valrotra.codex.entity.ShelfRelation;

import java.util.ArrayList;
import java.util.List;

public class ShelfDAO extends CodexDataAccess {

    public ShelfDAO(Context context) {
        super(context);
    }

    public ShelfDAO(Context context, SQLiteDatabase database) {
        super(context, database);
    }

    @Override
    public final int count() {
        return countRows("codex_shelf");
    }

    @Override
    public final List<Long> queryNamed(NamedEntity entity) {
        // Book ids come from link rows whose shelf column equals the entity's id. A null entity
        // throws on getId().
        return loadBookIds("codex_book_shelf", "book_shelf_book_id",
                "book_shelf_shelf_id", entity.getId());
    }

    public final void loadShelves(Book book) {
        // A book without an id keeps its current shelves, since its link rows cannot be read.
        if (book.getId() != null) {
            final List<ShelfRelation> relations = loadRelations(book.getId(), ShelfRelation.class);
            // No link rows leave the book's list unchanged. Shelves that fail to load are skipped,
            // so the list can be shorter than the number of links.
            if (relations.size() > 0) {
                List<Shelf> shelves = new ArrayList<>();
                for (ShelfRelation relation : relations) {
                    Shelf shelf = new Shelf(relation.getRightId());
                    if (loadEntity(shelf)) {
                        shelves.add(shelf);
                    }
                }
                book.setShelves(shelves);
            }
        }
    }

    public final boolean saveShelves(Book book, boolean success) {
        // A null list returns success untouched. Null entries are skipped, and an empty rebuilt
        // list is stored as null.
        if (book.getShelves() != null) {
            List<Shelf> shelves = new ArrayList<>();
            for (Shelf shelf : (List<Shelf>) book.getShelves()) {
                if (shelf != null) {
                    // linkEntity still runs after a failure, but from then on success is false and
                    // no further shelf joins the rebuilt list. With links true, false, true, only
                    // the first shelf remains.
                    success = success & linkEntity(book.getId(), shelf, ShelfRelation.class);
                    if (success && shelf != null) {
                        shelves.add(shelf);
                    }
                }
            }
            book.setShelves((shelves.size() > 0) ? shelves : null);
        }
        return success;
    }

    public final boolean mergeShelves(Book oldBook, Book mergedBook, boolean success) {
        List<Shelf> shelves = oldBook.getShelves();
        if (shelves != null) {
            // The old book's link rows go first, before the merged book's shelves are linked.
            final List<ShelfRelation> relations = loadRelations(oldBook.getId(), ShelfRelation.class);
            for (ShelfRelation relation : relations) {
                success = success & relation.delete(getDatabase());
            }

            // Pruning comes after the save, so shelves the merged book keeps are found linked and
            // are not deleted.
            success = success & saveShelves(mergedBook, success);
            for (Shelf shelf : shelves) {
                success = success & deleteIfUnused(shelf, success);
            }
        } else {
            // No old shelves means nothing to unlink or prune; only the merged book's links are
            // written.
            success = success & saveShelves(mergedBook, success);
        }
        return success;
    }

    public final boolean validateShelves(Book book, boolean success) {
        List<Shelf> shelves = book.getShelves();
        if (shelves != null) {
            // Link rows are deleted before counting, so this book no longer holds any shelf in
            // use. A null list skips both steps.
            final List<ShelfRelation> relations = loadRelations(book.getId(), ShelfRelation.class);
            for (ShelfRelation relation : relations) {
                success = success & relation.delete(getDatabase());
            }
            for (Shelf shelf : shelves) {
                success = success & deleteIfUnused(shelf, success);
            }
        }
        return success;
    }

    /**
     * The shelf is deleted only when no link row from any book names it. A null shelf returns
     * success as given.
     */
    private boolean deleteIfUnused(Shelf shelf, boolean success) {
        if (shelf != null) {
            int amount = countRowsWhere("codex_book_shelf", "book_shelf_shelf_id",
                    shelf.getId());

            if (amount == 0) {
                success = success & deleteEntity(shelf);
            }
        }
        return success;
    }

    @Override
    public final List<Shelf> findAll() {
        List<Shelf> shelves = new ArrayList<>();

        final SQLiteDatabase database = getDatabase();
        // Fetches ids ordered by shelf_name, then loads each shelf by id. A null cursor gives an
        // empty list.
        final Cursor cursor = database.query("codex_shelf",
                new String[]{ "shelf_id" }, null, null,
                null, null, "shelf_name");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Shelf shelf = new Shelf(cursor.getLong(0));
                shelf.loadById(database);
                shelves.add(shelf);
            }
            cursor.close();
        }

        return shelves;
    }
}
