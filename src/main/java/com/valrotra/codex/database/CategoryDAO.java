/*
 * Reads and writes book categories through the codex_category table and the codex_book_category
 * link table, using helpers inherited from CodexDataAccess. loadCategories fills a book's list
 * from its link rows, and saveCategories writes one link per listed category. mergeCategories and
 * validateCategories first delete a book's link rows, then delete each listed category that no
 * link row still names. The save, merge and validate methods pass a boolean success flag through
 * each step with the non-short-circuit &, so every step still runs after a failure, and the caller
 * gets false if any step failed.
 */
package com.valrotra.codex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Category;
import com.valrotra.codex.entity.CategoryRelation;
import com.valrotra.codex.entity.NamedEntity;

import java.util.ArrayList;
import java.util.List;

public class CategoryDAO extends CodexDataAccess {

    public CategoryDAO(Context context) {
        super(context);
    }

    public CategoryDAO(Context context, SQLiteDatabase database) {
        super(context, database);
    }

    @Override
    public final int count() {
        return countRows("codex_category");
    }

    @Override
    public final List<Long> queryNamed(NamedEntity entity) {
        // Looks up book ids in the link table whose category column equals the entity's id.
        // getId() is read before the call, so a null entity throws.
        return loadBookIds("codex_book_category", "book_category_book_id",
                "book_category_category_id", entity.getId());
    }

    public final void loadCategories(Book book) {
        // A book without an id has no link rows to read, so its category list is left as it was.
        if (book.getId() != null) {
            final List<CategoryRelation> relations = loadRelations(book.getId(), CategoryRelation.class);
            // With no link rows the book's list is not replaced. A category whose row fails to
            // load is skipped: three links with one missing row give a list of two.
            if (relations.size() > 0) {
                List<Category> categories = new ArrayList<>();
                for (CategoryRelation relation : relations) {
                    Category category = new Category(relation.getRightId());
                    if (loadEntity(category)) {
                        categories.add(category);
                    }
                }
                book.setCategories(categories);
            }
        }
    }

    public final boolean saveCategories(Book book, boolean success) {
        // A null list returns success unchanged. Otherwise the list is rebuilt from the categories
        // that were linked, so null entries drop out, and an empty result is stored as null rather
        // than as an empty list.
        if (book.getCategories() != null) {
            List<Category> categories = new ArrayList<>();
            for (Category category : (List<Category>) book.getCategories()) {
                if (category != null) {
                    // linkEntity runs even when success is already false, but once success is
                    // false every later category is kept out of the rebuilt list. If the second of
                    // three links fails, only the first stays on the book.
                    success = success & linkEntity(book.getId(), category, CategoryRelation.class);
                    if (success && category != null) {
                        categories.add(category);
                    }
                }
            }
            book.setCategories((categories.size() > 0) ? categories : null);
        }
        return success;
    }

    public final boolean mergeCategories(Book oldBook, Book mergedBook, boolean success) {
        List<Category> categories = oldBook.getCategories();
        if (categories != null) {
            // The link rows are loaded by the old book's id and deleted before the merged book's
            // categories are linked.
            final List<CategoryRelation> relations = loadRelations(oldBook.getId(), CategoryRelation.class);
            for (CategoryRelation relation : relations) {
                success = success & relation.delete(getDatabase());
            }

            // Pruning runs after saveCategories, so a category that the merged book still lists is
            // counted as linked and is not deleted.
            success = success & saveCategories(mergedBook, success);
            for (Category category : categories) {
                success = success & deleteIfUnused(category, success);
            }
        } else {
            // Without an old list there is nothing to unlink or prune, so only the merged book's
            // categories are saved.
            success = success & saveCategories(mergedBook, success);
        }
        return success;
    }

    public final boolean validateCategories(Book book, boolean success) {
        List<Category> categories = book.getCategories();
        if (categories != null) {
            // Every link row of the book is deleted first, so the counts below no longer see this
            // book. A null list skips both steps and leaves the links in place.
            final List<CategoryRelation> relations = loadRelations(book.getId(), CategoryRelation.class);
            for (CategoryRelation relation : relations) {
                success = success & relation.delete(getDatabase());
            }
            for (Category category : categories) {
                success = success & deleteIfUnused(category, success);
            }
        }
        return success;
    }

    /**
     * deleteEntity runs only for a category that no book links to any more. A null category leaves
     * success as given.
     */
    private boolean deleteIfUnused(Category category, boolean success) {
        // The count covers link rows of every book, so a single remaining link from any book keeps
        // the category.
        if (category != null) {
            int amount = countRowsWhere("codex_book_category", "book_category_category_id",
                    category.getId());

            if (amount == 0) {
                success = success & deleteEntity(category);
            }
        }
        return success;
    }

    @Override
    public final List<Category> findAll() {
        List<Category> categories = new ArrayList<>();

        final SQLiteDatabase database = getDatabase();
        // Only ids are queried, sorted by category_name, and each row is then loaded by id on the
        // same database, one extra read per category. A null cursor gives an empty list.
        final Cursor cursor = database.query("codex_category",
                new String[]{ "category_id" }, null, null,
                null, null, "category_name");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Category category = new Category(cursor.getLong(0));
                category.loadById(database);
                categories.add(category);
            }
            cursor.close();
        }

        return categories;
    }
}
