package com.valrotra.codex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.DatabaseEntity;
import com.valrotra.codex.entity.Identifier;
import com.valrotra.codex.entity.NamedEntity;
import com.valrotra.codex.entity.Personal;
import com.valrotra.codex.utils.EntityUtils;
import com.valrotra.common.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Provides database access to {@link Book}s.
 */
public class BookDAO extends CodexDataAccess {
    /**
     * These helper DAOs stay null until initDAOs runs; every method that uses them calls it first.
     */
    private AuthorDAO authorDAO;
    private CategoryDAO categoryDAO;
    private CollectionDAO collectionDAO;
    private PublisherDAO publisherDAO;
    private SeriesDAO seriesDAO;
    private ShelfDAO shelfDAO;
    private StoreDAO storeDAO;
    private LoanDAO loanDAO;

    /**
     * Constructs a new instance.
     *
     * @param context The application context.
     */
    public BookDAO(final Context context) {
        super(context);
    }

    /**
     * Initializes the DAOs using the shared database.
     */
    private void initDAOs() {
        // All helpers share this DAO's database, so their writes join any transaction begun here
        // and are committed or ended together.
        authorDAO = new AuthorDAO(getContext(), getDatabase());
        categoryDAO = new CategoryDAO(getContext(), getDatabase());
        collectionDAO = new CollectionDAO(getContext(), getDatabase());
        publisherDAO = new PublisherDAO(getContext(), getDatabase());
        seriesDAO = new SeriesDAO(getContext(), getDatabase());
        shelfDAO = new ShelfDAO(getContext(), getDatabase());
        storeDAO = new StoreDAO(getContext(), getDatabase());
        loanDAO = new LoanDAO(getContext(), getDatabase());
    }

    /**
     * Find the books.
     *
     * @param personalColumn The column to query.
     * @param value          The value to compare the column to.
     * @return The ids of the matching books.
     */
    private List findByPersonalFlag(final String personalColumn, final String value) {
        final List results = new ArrayList();

        // Positional placeholders reuse arguments: %7$s (book_title) appears in both the select
        // list and ORDER BY. Column and table names are formatted into the SQL, so personalColumn
        // must be a column name from this class; only the value is bound.
        final String sql = String.format("SELECT b.%1$s, b.%7$s FROM %2$s b, %3$s p WHERE b.%4$s = p.%5$s AND p.%6$s = ? ORDER BY b.%7$s ASC",
                "book_id", "codex_book", "codex_personal", "book_personal_id",
                "personal_id", personalColumn, "book_title");
        final String[] params = {value};

        final Cursor cursor = getDatabase().rawQuery(sql, params);
        collectIds(results, cursor);

        return results;
    }

    /**
     * Assigns the ids to the list.
     *
     * @param ids    The ids to collect.
     * @param cursor The cursor to read ids from.
     */
    private static void collectIds(final Collection ids, final Cursor cursor) {
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Reads column 0, so every query passed here must select the id first; extra
                // columns exist only for ordering. A Set passed by the caller drops duplicate ids.
                ids.add(cursor.getLong(0));
            }

            // Closes the cursor, so callers must not use it afterwards.
            cursor.close();
        }
    }

    /**
     * Count the books.
     *
     * @param personalColumn The column to query.
     * @param value          The value to compare the column to.
     * @return The number of books.
     */
    private int countByPersonalFlag(final String personalColumn, final String value) {
        int count = 0;

        // Counts only books joined to a personal row; a book without one is never counted, whether
        // the value asked for is true or false.
        final String sql = String.format("SELECT COUNT(*) FROM %1$s b, %2$s p WHERE b.%3$s = p.%4$s AND p.%5$s = ?",
                "codex_book", "codex_personal", "book_personal_id",
                "personal_id", personalColumn);
        final String[] params = {value};
        final Cursor cursor = getDatabase().rawQuery(sql, params);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            cursor.close();
        }

        return count;
    }

    /**
     * Saves that personal information for a book.
     *
     * @param book     The book to save personal information for.
     * @param beenGood Whether or not rows affected.
     * @return {@code true} if rows were affected; {@code false} otherwise.
     */
    private boolean savePersonal(final Book book, final boolean beenGood) {
        // Inserts a new personal row; the book gets its id only if every step so far, including
        // this insert, succeeded.
        final Personal personal = book.getPersonal();
        boolean commit = beenGood;

        if (personal != null) {
            commit &= personal.insert(getDatabase());

            if (commit && personal != null) {
                book.setPersonal(personal);
                book.setPersonalId(personal.getId());
            }
        }

        return commit;
    }

    /**
     * Saves the identifiers for a book.
     *
     * @param book     The book to save the identifiers for.
     * @param beenGood Whether or not rows affected.
     * @return {@code true} if rows were affected; {@code false} otherwise.
     */
    private boolean saveIdentifiers(final Book book, final boolean beenGood) {
        // Each identifier is stamped with the book id before insert, so the book row must already
        // have its id.
        boolean commit = beenGood;

        if (book.getIdentifiers() != null) {
            final List identifiers = new ArrayList();

            for (final Identifier identifier : (List<Identifier>) book.getIdentifiers()) {
                if (identifier != null) {
                    identifier.setBookId(book.getId());
                    commit &= identifier.insert(getDatabase());
                    if (commit && identifier != null) {
                        identifiers.add(identifier);
                    }
                }
            }

            // Keeps only identifiers inserted while all steps succeeded; an empty result becomes
            // null.
            book.setIdentifiers(identifiers.size() > 0 ? identifiers : null);
        }

        return commit;
    }

    /**
     * Checks whether an identifier with the given type and value is stored.
     *
     * @param type  The type of identifier such as ISBN_13.
     * @param value The value of the identifier.
     * @return {@code true} if the identifier was found; {@code false} otherwise.
     */
    private boolean identifierExists(final String type, final String value) {
        boolean successful = false;

        // A missing type or value returns false without querying.
        if (StringUtils.isNotEmpty(type) && StringUtils.isNotEmpty(value)) {
            final Identifier identifier = new Identifier();
            identifier.setType(type);
            identifier.setValue(value);

            successful = identifier.exists(getDatabase());
        }

        return successful;
    }

    /**
     * Deletes the identifiers from a book.
     *
     * @param book     The existing book.
     * @param beenGood Whether or not rows affected.
     * @return {@code true} if rows were affected; {@code false} otherwise.
     */
    private boolean deleteIdentifiers(final Book book, final boolean beenGood) {
        // Deletes the identifiers held on the book object, not those in the table, so the book
        // must have been loaded with findById.
        final List identifiers = book.getIdentifiers();
        boolean commit = beenGood;

        if (identifiers != null) {
            for (final Object identifierObject : identifiers) {
                final Identifier identifier = (Identifier) identifierObject;
                commit &= identifier.delete(getDatabase());
            }
        }

        return commit;
    }

    @Override
    public final int count() {
        return countRows("codex_book");
    }

    /**
     * Find a book by identification number.
     *
     * @param id The identification number.
     * @return The book, or {@code null} if it was not found.
     */
    public final Book findById(final Long id) {
        Book book = new Book(id);

        // A missing row yields null; otherwise publisher, series, personal data, authors,
        // categories, collections, shelves and identifiers are loaded.
        if (!loadEntity(book)) {
            book = null;
        } else {
            initDAOs();

            publisherDAO.assignPublisher(book);
            seriesDAO.assignSeries(book);

            // Personal data is loaded only for a set id; a failed load leaves the book without it.
            if (book.getPersonalId() != null && book.getPersonalId() != DatabaseEntity.UNSET_ID) {
                final Personal personal = new Personal(book.getPersonalId());
                if (personal.exists(getDatabase())) {
                    book.setPersonal(personal);
                }
            }

            authorDAO.loadAuthors(book);
            categoryDAO.loadCategories(book);
            collectionDAO.loadCollections(book);
            shelfDAO.loadShelves(book);

            if (book.getId() != null) {
                final String bookIdWhere = String.format("%1$s = ?", "identifier_book_id");
                final String[] bookIdWhereArgs = {String.valueOf(book.getId())};
                final Cursor cursor = getDatabase().query("codex_identifier", null, bookIdWhere, bookIdWhereArgs, null, null,
                        "identifier_id");
                final List identifiers = new ArrayList();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        final Identifier identifier = new Identifier(cursor.getLong(cursor.getColumnIndex("identifier_id")));
                        identifier.setBookId(book.getId());
                        identifier.setType(cursor.getString(cursor.getColumnIndex("identifier_type")));
                        identifier.setValue(cursor.getString(cursor.getColumnIndex("identifier_value")));
                        identifiers.add(identifier);
                    }
                    cursor.close();
                }
                // Unlike saveIdentifiers, a book with no identifiers gets an empty list here, not
                // null.
                book.setIdentifiers(identifiers);
            }
        }

        return book;
    }

    @Override
    public final List queryNamed(final NamedEntity entity) {
        return loadBookIds("codex_book", "book_id", "book_personal_id", entity.getId());
    }

    /**
     * Checks whether the book's ISBN 13 or ISBN 10 is already stored as an identifier.
     *
     * @param book The book to check.
     * @return {@code true} if an ISBN was found; {@code false} otherwise.
     */
    public final boolean hasIsbn(final Book book) {
        // ISBN-13 is checked first; ISBN-10 only when no ISBN-13 match exists. A book without
        // either raw value returns false.
        boolean isbn = false;
        if (book != null) {
            final String isbnValue = EntityUtils.getIsbn13Raw(book.getIdentifiers());
            isbn = identifierExists("ISBN_13", isbnValue);
            if (!isbn) {
                isbn = identifierExists("ISBN_10", EntityUtils.getIsbn10Raw(book.getIdentifiers()));
            }
        }

        return isbn;
    }

    /**
     * Saves a book.
     *
     * @param book         The book to save.
     * @param beginnerMode Whether to use a transaction.
     * @return {@code true} if saving was successful; {@code false} otherwise.
     */
    public final boolean save(final Book book, final boolean beginnerMode) {
        boolean commit = false;

        if (book != null) {
            initDAOs();
            // With beginnerMode false the caller owns the transaction, and this method neither
            // commits nor ends it.
            if (beginnerMode) {
                beginTransaction();
            }

            // Order matters: publisher and series first so the book row can reference them, then
            // personal before the book row so personalId is set when it is written, then the
            // relations and identifiers that need the book id.
            final Boolean start = true;
            boolean tempCommit = start;
            tempCommit &= publisherDAO.savePublisher(book, start);
            tempCommit &= seriesDAO.saveSeries(book, tempCommit);
            // The non-short-circuit & runs savePersonal and then saveEntity, left to right, even
            // after a failure.
            tempCommit &= savePersonal(book, tempCommit) & saveEntity(book);
            tempCommit &= authorDAO.saveAuthors(book, tempCommit);
            tempCommit &= categoryDAO.saveCategories(book, tempCommit);
            tempCommit &= collectionDAO.saveCollections(book, tempCommit);
            tempCommit &= shelfDAO.saveShelves(book, tempCommit);
            tempCommit &= saveIdentifiers(book, tempCommit);

            commit = tempCommit;

            // Commits only if every step succeeded; otherwise the transaction ends without a
            // commit.
            if (beginnerMode) {
                if (commit) {
                    commitTransaction();
                } else {
                    endTransaction();
                }
            }
        }

        return commit;
    }

    /**
     * Find the book by identification number, but includes authors only.
     *
     * @param id This is the book id number.
     * @return The book with basic authorship information.
     */
    public final Book findBasic(final Long id) {
        // Loads the book row and its authors only; publisher, personal data, identifiers and other
        // relations stay unloaded.
        Book book = new Book(id);

        if (!loadEntity(book)) {
            book = null;
        } else {
            initDAOs();

            authorDAO.loadAuthors(book);
        }

        return book;
    }

    @Override
    public final List findAll() {
        final List books = new ArrayList();
        final String order = "book_title";
        // Sorted by title; each row costs one extra load query.
        final Cursor cursor = getDatabase().query("codex_book", new String[] {"book_id"},
                null, null, null, null, order);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                final Book book = new Book(cursor.getLong(0));
                book.loadById(getDatabase());
                books.add(book);
            }

            cursor.close();
        }

        return books;
    }

    /**
     * Search a list of books by title, subtitle, author and publisher.
     *
     * @param searchTerms The terms to search for.
     * @return The ids of the matching books.
     */
    public final List search(final String searchTerms) {
        final List books = new ArrayList();
        final Set ids = new HashSet();

        if (!StringUtils.isEmpty(searchTerms)) {
            // Commas count as spaces. Each word is searched on its own in title, subtitle, author
            // first or last name and publisher name; a match on any word adds the book, so words
            // are OR-ed.
            final String fullSearchTerms = searchTerms.replace(",", " ");
            final String[] words = fullSearchTerms.split(" ");

            for (final String word : words) {
                // Quotes become % wildcards and leading and trailing ones are then stripped, e.g.
                // 'tolkien' becomes %tolkien% and then tolkien.
                String term = word.replace(" ", "%").replace("'", "%").replace("\"", "%");
                if (!StringUtils.isBlank(term)) {
                    term = StringUtils.stripStart(term, "%");
                    term = StringUtils.stripEnd(term, "%");
                }
                // Consecutive or leading separators, or a word of quotes alone, leave an empty
                // word, which is no word: its pattern %% would match every book.
                if (StringUtils.isEmpty(term)) {
                    continue;
                }
                // The term is wrapped for LIKE, e.g. tolkien becomes %tolkien%.
                final String searchTerm = String.format("%%%1$s%%", term);
                final String titleSql = String.format("SELECT %1$s FROM %2$s WHERE %3$s LIKE ? OR %4$s LIKE ?",
                        "book_id", "codex_book", "book_title",
                        "book_subtitle");
                final String[] titleParams = {searchTerm, searchTerm};
                final Cursor titleCursor = getDatabase().rawQuery(titleSql, titleParams);

                collectIds(ids, titleCursor);

                final String authorSql = String.format("SELECT DISTINCT ba.%1$s FROM %2$s ba, %3$s a WHERE (a.%4$s LIKE ? OR a.%5$s LIKE ?) AND ba.%6$s = a.%7$s",
                        "book_author_book_id", "codex_book_author", "codex_author", "author_first_name",
                        "author_last_name", "book_author_author_id", "author_id");
                final String[] authorParams = {searchTerm, searchTerm};
                final Cursor authorCursor = getDatabase().rawQuery(authorSql, authorParams);

                collectIds(ids, authorCursor);

                final String publisherSql = String.format("SELECT DISTINCT b.%1$s FROM %2$s b, %3$s p WHERE p.%4$s LIKE ? AND b.%5$s = p.%6$s",
                        "book_id", "codex_book", "codex_publisher", "publisher_name",
                        "book_publisher_id", "publisher_id");
                final String[] publisherParams = {searchTerm};
                final Cursor publisherCursor = getDatabase().rawQuery(publisherSql, publisherParams);

                collectIds(ids, publisherCursor);
            }

            // Ids come from a HashSet, so the result has no duplicates but is in no particular
            // order.
            books.addAll(ids);
        }

        return books;
    }

    /**
     * Add the book to the database.
     *
     * @param book The book to create.
     * @return {@code true} if adding was successful; {@code false} otherwise.
     */
    public final boolean create(final Book book) {
        return save(book, true);
    }

    /**
     * Delete the book and it will delete the authors only if not assigned elsewhere.
     *
     * @param book The book to delete.
     * @return {@code true} if the deletion was successful; {@code false} otherwise.
     */
    public final boolean delete(final Book book) {
        // The book is reloaded with findById so its relations, personal data and identifiers are
        // known before anything is removed.
        boolean success = false;

        if (book != null && book.getId() != null) {
            final Book existingBook = findById(book.getId());
            if (existingBook != null) {
                initDAOs();
                beginTransaction();

                boolean commit = true;
                // The book row goes first; publisher and series are validated afterwards, when
                // this book no longer references them.
                commit &= deleteEntity(existingBook);

                commit &= publisherDAO.validatePublisher(existingBook, commit);
                commit &= seriesDAO.validateSeries(existingBook, commit);

                final Personal personalId = existingBook.getPersonal();

                if (personalId != null) {
                    commit &= personalId.delete(getDatabase());
                }

                commit &= authorDAO.deleteAuthors(existingBook, commit);
                commit &= categoryDAO.validateCategories(existingBook, commit);
                commit &= collectionDAO.validateCollections(existingBook, commit);
                commit &= shelfDAO.validateShelves(existingBook, commit);
                commit &= deleteIdentifiers(existingBook, commit);

                success = commit;

                // Loans and wishlist entries are removed only after the commit, outside the
                // transaction; their results do not affect the return value.
                if (success) {
                    commitTransaction();
                    loanDAO.deleteByBook(existingBook.getId());
                    storeDAO.deleteWishlistsByBook(existingBook.getId());
                } else {
                    endTransaction();
                }
            }
        }

        return success;
    }

    /**
     * Update the book in the database.
     *
     * @param book The book to update.
     * @return {@code true} if the update was successful; {@code false} otherwise.
     */
    public final boolean update(final Book book) {
        boolean success = false;

        if (book != null && book.getId() != null) {
            // The stored version is loaded before any change so its old relations, publisher and
            // series can be compared and cleaned up after the update.
            final Book existingBook = findById(book.getId());
            if (existingBook != null) {
                initDAOs();
                beginTransaction();

                boolean commit = true;
                commit &= publisherDAO.savePublisher(book, commit);
                commit &= seriesDAO.saveSeries(book, commit);

                final Personal personal = book.getPersonal();
                if (personal != null) {
                    // An UNSET_ID personal id means no personal row exists yet, so one is
                    // inserted; otherwise the existing row is updated in place.
                    if (DatabaseEntity.UNSET_ID.equals(book.getPersonalId())) {
                        commit &= savePersonal(book, commit);
                    } else {
                        commit &= personal.update(getDatabase());
                        if (commit) {
                            book.setPersonal(personal);
                        }
                    }
                }

                // updateEntity always runs, since & does not short-circuit.
                commit &= commit & updateEntity(book);

                commit &= publisherDAO.validatePublisher(existingBook, commit);
                commit &= seriesDAO.validateSeries(existingBook, commit);

                commit &= authorDAO.updateAuthors(existingBook, book, commit);
                commit &= categoryDAO.mergeCategories(existingBook, book, commit);
                commit &= collectionDAO.mergeCollections(existingBook, book, commit);
                commit &= shelfDAO.mergeShelves(existingBook, book, commit);
                // Identifiers are replaced wholesale: the old book's rows are deleted, then the
                // new ones inserted.
                commit &= deleteIdentifiers(existingBook, commit);
                commit &= saveIdentifiers(book, commit);

                success = commit;

                if (success) {
                    commitTransaction();
                } else {
                    endTransaction();
                }
            }
        }

        return success;
    }

    /**
     * Updates the book cover.
     *
     * @param book The book to update.
     * @return {@code true} if the update was successful; {@code false} otherwise.
     */
    public final boolean updateCover(final Book book) {
        boolean success = false;

        // Only the two cover columns are written; zero matched rows counts as failure and ends the
        // transaction without a commit.
        if (book != null && book.getId() != null) {
            beginTransaction();

            final ContentValues values = new ContentValues();
            // A null file name or URL is written as SQL NULL.
            values.put("book_cover_file", book.getCoverFile());
            values.put("book_cover_url", book.getCoverUrl());

            final String whereClause = String.format("%1$s = ?", "book_id");
            final String[] whereArgs = {book.getId().toString()};
            final int updates = getDatabase().update("codex_book", values, whereClause, whereArgs);

            if (updates > 0) {
                success = true;
            }

            if (success) {
                commitTransaction();
            } else {
                endTransaction();
            }
        }

        return success;
    }

    /**
     * Finds all the IDs of the books in the database.
     *
     * @return The full list of book identifiers.
     */
    public final List findAllIds() {
        final List ids = new ArrayList();

        final Cursor cursor = getDatabase().query("codex_book", new String[] {"book_id"},
                null, null, null, null, "book_title");

        collectIds(ids, cursor);

        return ids;
    }

    /**
     * Find favorite books.
     *
     * @return The ids of the favorite books.
     */
    public final List findFavorites() {
        // Flags are compared as the text "true" or "false", so they must be stored in that form.
        return findByPersonalFlag("personal_favorite", Boolean.TRUE.toString());
    }

    /**
     * Finds the amount of favorite books.
     *
     * @return The number of favorite books.
     */
    public final int countFavorites() {
        return countByPersonalFlag("personal_favorite", Boolean.TRUE.toString());
    }

    /**
     * Finds the books with an active loan.
     *
     * @return The ids of the loaned books.
     */
    public final List findOnLoan() {
        final List books = new ArrayList();

        // Only active loans count; without DISTINCT a book with two active loan rows is listed
        // twice, and countOnLoan counts loan rows as well.
        final String sql = String.format("SELECT l.%1$s, b.%2$s FROM %3$s l, %4$s b WHERE l.%5$s = ? AND l.%1$s = b.%6$s ORDER BY b.%2$s ASC",
                "loan_book_id", "book_title", "codex_loan", "codex_book",
                "loan_active", "book_id");
        final String[] parameters = {Boolean.TRUE.toString()};

        final Cursor cursor = getDatabase().rawQuery(sql, parameters);
        collectIds(books, cursor);

        return books;
    }

    /**
     * Counts the active loans in the database.
     *
     * @return The number of active loans.
     */
    public final int countOnLoan() {
        int count = 0;

        final String sql = String.format("SELECT COUNT(*) FROM %1$s l, %2$s b WHERE l.%3$s = ? AND l.%4$s = b.%5$s",
                "codex_loan", "codex_book", "loan_active",
                "loan_book_id", "book_id");
        final String[] parameters = {Boolean.TRUE.toString()};

        final Cursor cursor = getDatabase().rawQuery(sql, parameters);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            cursor.close();
        }

        return count;
    }

    /**
     * Finds the wishlisted books.
     *
     * @return The ids of the wishlisted books.
     */
    public final List findWishlisted() {
        final List books = new ArrayList();

        // DISTINCT keeps a book on several wishlists to one entry; countWishlisted uses
        // COUNT(DISTINCT) to match.
        final String sql = String.format("SELECT DISTINCT w.%1$s, b.%2$s FROM %3$s w, %4$s b WHERE w.%1$s = b.%5$s ORDER BY b.%2$s ASC",
                "wishlist_book_id", "book_title", "codex_wishlist", "codex_book",
                "book_id");

        final Cursor cursor = getDatabase().rawQuery(sql, null);
        collectIds(books, cursor);

        return books;
    }

    /**
     * Counts the wishlisted books.
     *
     * @return The number of wishlisted books.
     */
    public final int countWishlisted() {
        int count = 0;

        final String sql = String.format("SELECT COUNT(DISTINCT w.%3$s) FROM %1$s w, %2$s b WHERE w.%3$s = b.%4$s",
                "codex_wishlist", "codex_book", "wishlist_book_id",
                "book_id");

        final Cursor cursor = getDatabase().rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            cursor.close();
        }

        return count;
    }

    /**
     * Finds the read books.
     *
     * @return A list of read books.
     */
    public final List findRead() {
        return findByPersonalFlag("personal_read", Boolean.TRUE.toString());
    }

    /**
     * Counts the amount of books read.
     *
     * @return The number of books read.
     */
    public final int countRead() {
        return countByPersonalFlag("personal_read", Boolean.TRUE.toString());
    }

    /**
     * Finds the unread books.
     *
     * @return A list of unread books.
     */
    public final List findUnread() {
        return findByPersonalFlag("personal_read", Boolean.FALSE.toString());
    }

    /**
     * Counts the amount of books unread.
     *
     * @return The number of books unread.
     */
    public final int countUnread() {
        return countByPersonalFlag("personal_read", Boolean.FALSE.toString());
    }

    /**
     * Finds the signed books.
     *
     * @return A list of signed books.
     */
    public final List findSigned() {
        return findByPersonalFlag("personal_signed", Boolean.TRUE.toString());
    }

    /**
     * Counts the amount of books signed.
     *
     * @return The number of books signed.
     */
    public final int countSigned() {
        return countByPersonalFlag("personal_signed", Boolean.TRUE.toString());
    }

    /**
     * Finds the owned books.
     *
     * @return A list of owned books.
     */
    public final List findOwned() {
        return findByPersonalFlag("personal_own_it", Boolean.TRUE.toString());
    }

    /**
     * Counts the amount of books owned.
     *
     * @return The number of books owned.
     */
    public final int countOwned() {
        return countByPersonalFlag("personal_own_it", Boolean.TRUE.toString());
    }

    /**
     * Finds the books not owned.
     *
     * @return A list of unowned books.
     */
    public final List findNotOwned() {
        return findByPersonalFlag("personal_own_it", Boolean.FALSE.toString());
    }

    /**
     * Counts the books not owned.
     *
     * @return The number of unowned books.
     */
    public final int countNotOwned() {
        return countByPersonalFlag("personal_own_it", Boolean.FALSE.toString());
    }

    /**
     * Finds the cover file names of all the books.
     *
     * @return A list of cover file names.
     */
    public final List findCoverFiles() {
        final List books = new ArrayList();

        // Only rows with a cover file name are returned, in no set order.
        final String whereClause = String.format("%1$s NOT NULL", "book_cover_file");
        final Cursor cursor = getDatabase().query("codex_book", new String[] {"book_cover_file"},
                whereClause, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                final String fileName = cursor.getString(0);
                books.add(fileName);
            }

            cursor.close();
        }

        return books;
    }
}
