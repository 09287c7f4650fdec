package com.valrotra.codex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrotra.codex.entity.Author;
import com.valrotra.codex.entity.AuthorRelation;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.NamedEntity;
import com.valrotra.codex.settings.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides database access to {@link Author}s.
 */
public class AuthorDAO extends CodexDataAccess {
    /**
     * Constructs a new instance.
     *
     * @param context The application context.
     */
    public AuthorDAO(final Context context) {
        super(context);
    }

    /**
     * Constructs a new instance with an open database.
     *
     * @param context  The application context.
     * @param database The open writable database.
     */
    public AuthorDAO(final Context context, final SQLiteDatabase database) {
        super(context, database);
    }

    /**
     * Attempts to delete an author if they are orphaned.
     *
     * @param author   The author to delete if orphaned.
     * @param beenGood Whether or not rows affected.
     * @return {@code true} if rows were affected; {@code false} otherwise.
     */
    private boolean deleteIfOrphaned(final Author author, final boolean beenGood) {
        // Deletes the author only when no book-author link row refers to it; callers must remove
        // the book's relations first or the count is never zero. A null author leaves the flag
        // unchanged.
        boolean commit = beenGood;

        if (author != null) {
            final long authorCount = countRowsWhere("codex_book_author", "book_author_author_id", author.getId());
            if (authorCount == 0) {
                // &= keeps an earlier failure: a failed delete makes the result false, but a prior
                // false is never reset to true.
                commit &= deleteEntity(author);
            }
        }

        return commit;
    }

    @Override
    public final int count() {
        return countRows("codex_author");
    }

    @Override
    public final List queryNamed(final NamedEntity entity) {
        return loadBookIds("codex_book_author", "book_author_book_id", "book_author_author_id",
                entity.getId());
    }

    /**
     * Loads the authors for the specified book.
     *
     * @param book The book to load the authors for.
     */
    public final void loadAuthors(final Book book) {
        // A book without an id has no relations; its author list is left untouched.
        if (book.getId() != null) {
            final List authorRelations = loadRelations(book.getId(), AuthorRelation.class);

            // With no relations the existing author list is kept rather than replaced by an empty
            // one.
            if (authorRelations.size() > 0) {
                final List authors = new ArrayList();
                for (final Object relation : authorRelations) {
                    final AuthorRelation authorRelation = (AuthorRelation) relation;
                    final Author author = new Author(authorRelation.getRightId());

                    // Relations whose author row cannot be loaded are dropped without notice.
                    if (loadEntity(author)) {
                        authors.add(author);
                    }
                }
                book.setAuthors(authors);
            }
        }
    }

    /**
     * Updates the authors of a book.
     *
     * @param oldBook  The existing book.
     * @param book     The updated book.
     * @param beenGood Whether or not rows affected.
     * @return {@code true} if rows were affected; {@code false} otherwise.
     */
    public final boolean updateAuthors(final Book oldBook, final Book book, final boolean beenGood) {
        // Orphan candidates come from the old book. Order matters: old links are removed, the new
        // authors relinked, and only then are old authors checked, so an author kept on the
        // updated book still has a link and survives.
        final List authors = oldBook.getAuthors();
        boolean commit = beenGood;

        if (authors != null) {
            // Delete the author relations
            final List authorRelations = loadRelations(oldBook.getId(), AuthorRelation.class);
            for (final Object authorRelationObject : authorRelations) {
                final AuthorRelation authorRelation = (AuthorRelation) authorRelationObject;
                commit &= authorRelation.delete(getDatabase());
            }

            commit &= saveAuthors(book, commit);

            // Delete orphaned authors.
            for (final Object authorObject : authors) {
                final Author author = (Author) authorObject;
                commit &= deleteIfOrphaned(author, commit);
            }
        } else {
            commit &= saveAuthors(book, commit);
        }

        return commit;
    }

    /**
     * Saves the authors for a book.
     *
     * @param book     The book to assign authors to.
     * @param beenGood Whether or not rows affected.
     * @return {@code true} if rows were affected; {@code false} otherwise.
     */
    public final boolean saveAuthors(final Book book, final boolean beenGood) {
        boolean commit = beenGood;

        if (book.getAuthors() != null) {
            final List authors = new ArrayList();

            // linkEntity still runs after a failure because &= evaluates its right side, but once
            // commit is false no further author is added to the rebuilt list.
            for (final Author author : (List<Author>) book.getAuthors()) {
                if (author != null) {
                    commit &= linkEntity(book.getId(), author, AuthorRelation.class);
                    if (commit && author != null) {
                        authors.add(author);
                    }
                }
            }

            // An empty result is stored as null, not as an empty list.
            book.setAuthors(authors.size() > 0 ? authors : null);
        }

        return commit;
    }

    @Override
    public final List findAll() {
        final boolean useFirstName = new Preferences(getContext()).isUseFirstName();
        final List authors = new ArrayList();

        String order = "author_last_name";

        // Sorted by first name when the preference is on, otherwise by last name; each row then
        // costs one extra load query.
        if (useFirstName) {
            order = "author_first_name";
        }

        final Cursor cursor = getDatabase().query("codex_author", new String[] {"author_id"},
                null, null, null, null, order);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                final Author author = new Author(cursor.getLong(0));
                author.loadById(getDatabase());
                authors.add(author);
            }

            cursor.close();
        }

        return authors;
    }

    /**
     * Deletes the authors of a book.
     *
     * @param book     The existing book.
     * @param beenGood Whether or not rows affected.
     * @return {@code true} if rows were affected; {@code false} otherwise.
     */
    public final boolean deleteAuthors(final Book book, final boolean beenGood) {
        final List authors = book.getAuthors();
        boolean commit = beenGood;

        // Same order as updateAuthors without relinking: relations go first so the orphan check
        // can see a zero count.
        if (authors != null) {
            // Delete the author relations
            final List authorRelations = loadRelations(book.getId(), AuthorRelation.class);
            for (final Object authorRelationObject : authorRelations) {
                final AuthorRelation authorRelation = (AuthorRelation) authorRelationObject;
                commit &= authorRelation.delete(getDatabase());
            }

            // Delete orphaned authors.
            for (final Object authorObject : authors) {
                final Author author = (Author) authorObject;
                commit &= deleteIfOrphaned(author, commit);
            }
        }

        return commit;
    }
}
