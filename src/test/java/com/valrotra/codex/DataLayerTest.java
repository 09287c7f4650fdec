/*
 * Exercises the database layer directly through its DAOs, without any screen. The first test
 * builds a version 1 database by hand under the name the DAOs open, so opening it through BookDAO
 * must convert its rows. The second checks that names shared by books survive edits and deletes,
 * while names left without any book are removed. The third covers the purchase store and the
 * notification log. Every DAO is closed after use.
 */
package com.valrotra.codex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valrotra.codex.billing.PurchaseState;
import com.valrotra.codex.database.AuthorDAO;
import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.database.CategoryDAO;
import com.valrotra.codex.database.CollectionDAO;
import com.valrotra.codex.database.CodexDataAccess;
import com.valrotra.codex.database.LoanDAO;
import com.valrotra.codex.database.NotificationEntryDAO;
import com.valrotra.codex.database.PublisherDAO;
import com.valrotra.codex.database.PurchaseHistoryStore;
import com.valrotra.codex.database.SeriesDAO;
import com.valrotra.codex.database.ShelfDAO;
import com.valrotra.codex.entity.Author;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Category;
import com.valrotra.codex.entity.Collection;
import com.valrotra.codex.entity.Loan;
import com.valrotra.codex.entity.NamedEntity;
import com.valrotra.codex.entity.NotificationEntry;
import com.valrotra.codex.entity.Publisher;
import com.valrotra.codex.entity.Series;
import com.valrotra.codex.entity.Shelf;
import com.valrotra.codex.utils.EntityUtils;
import com.valrotra.codex.utils.FileStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * The application context, used by every DAO in these tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aVersionOneDatabaseIsUpgradedWithItsBooksAuthorsLoansAndCovers() throws Exception {
        // An old cover outside the covers directory; after the upgrade it must appear in the
        // covers directory under its bare name.
        File oldCover = new File(context.getCacheDir(), "old/12.jpg");
        oldCover.getParentFile().mkdirs();
        assertTrue(oldCover.createNewFile());
        // The same file name the DAOs open, so BookDAO finds this database instead of creating a
        // new one.
        File path = context.getDatabasePath("CodexBooksDatabase");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // The old schema spells series as "serie", keeps personal data in its own table, stores a
        // cover as a full path and links loans to books through a join table with an active flag.
        for (String sql : new String[] {
                "CREATE TABLE codex_publisher (publisher_id INTEGER PRIMARY KEY, publisher_name TEXT)",
                "CREATE TABLE codex_serie (serie_id INTEGER PRIMARY KEY, serie_name TEXT)",
                "CREATE TABLE codex_personal (personal_id INTEGER PRIMARY KEY, personal_description TEXT, personal_read INTEGER, personal_signed INTEGER, personal_own_it INTEGER, personal_times_read INTEGER, personal_rating INTEGER, personal_date_start INTEGER, personal_date_end INTEGER)",
                "CREATE TABLE codex_book (book_id INTEGER PRIMARY KEY, book_title TEXT, book_subtitle TEXT, book_publisher_id INTEGER, book_publish_date INTEGER, book_serie_id INTEGER, book_page_count INTEGER, book_print_type TEXT, book_cover_url TEXT, book_personal_id INTEGER, book_collection_id INTEGER)",
                "CREATE TABLE codex_author (author_id INTEGER PRIMARY KEY, author_name TEXT)",
                "CREATE TABLE codex_book_author (book_author_id INTEGER PRIMARY KEY, book_author_book_id INTEGER, book_author_author_id INTEGER)",
                "CREATE TABLE codex_identifier (identifier_id INTEGER PRIMARY KEY, identifier_type TEXT, identifier_value TEXT, identifier_book_id INTEGER)",
                "CREATE TABLE codex_category (category_id INTEGER PRIMARY KEY, category_name TEXT)",
                "CREATE TABLE codex_book_category (book_category_id INTEGER PRIMARY KEY, book_category_book_id INTEGER, book_category_category_id INTEGER)",
                "CREATE TABLE codex_collection (collection_id INTEGER PRIMARY KEY, collection_name TEXT)",
                "CREATE TABLE codex_contact (contact_id INTEGER PRIMARY KEY, contact_name TEXT, contact_type TEXT, contact_phonebook_id TEXT)",
                "CREATE TABLE codex_loan (loan_id INTEGER PRIMARY KEY, loan_date INTEGER, loan_return_date INTEGER, loan_contact_id INTEGER)",
                "CREATE TABLE codex_book_loan (book_loan_id INTEGER PRIMARY KEY, book_loan_loan_id INTEGER, book_loan_book_id INTEGER, book_loan_active INTEGER)",
                "CREATE TABLE codex_store (store_id INTEGER PRIMARY KEY, store_name TEXT, store_address TEXT, store_latitude REAL, store_longitude REAL)",
                "CREATE TABLE codex_wishlist (wishlist_id INTEGER PRIMARY KEY, wishlist_book_id INTEGER, wishlist_store_id INTEGER, wishlist_price REAL)",
                "INSERT INTO codex_publisher VALUES (3, ' Allen  and Unwin ')",
                "INSERT INTO codex_serie VALUES (4, 'Middle-earth')",
                "INSERT INTO codex_personal VALUES (5, 'First edition', 1, 0, 1, 2, 35, 0, 0)",
                "INSERT INTO codex_book VALUES (7, 'The Hobbit', NULL, 3, 0, 4, 310, 'BOOK', '" + oldCover.getPath() + "', 5, 0)",
                "INSERT INTO codex_author VALUES (8, 'John Tolkien')",
                "INSERT INTO codex_book_author VALUES (1, 7, 8)",
                "INSERT INTO codex_identifier VALUES (9, 'ISBN_10', '0261102214', 7)",
                "INSERT INTO codex_contact VALUES (11, 'Ann Lee', 'CodexContact', '')",
                "INSERT INTO codex_loan VALUES (12, 1000, 2000, 11)",
                "INSERT INTO codex_book_loan VALUES (1, 12, 7, 1)"}) {
            old.execSQL(sql);
        }
        // Marks the file as version 1, so the DAO sees an older schema when it opens it.
        old.setVersion(1);
        // Closed before the DAO opens the same file.
        old.close();

        BookDAO dao = new BookDAO(context);
        Book book = dao.findById(7L);
        assertEquals("The Hobbit", book.getTitle());
        // The stored name has outer spaces and a doubled inner space; both must be gone after the
        // upgrade.
        assertEquals("Allen and Unwin", book.getPublisher().getCode());
        assertEquals("Middle-earth", book.getSeries().getCode());
        // The old single author name is split at the space, the given name into the title and the
        // surname into the subtitle.
        assertEquals("John", ((Author) book.getAuthors().get(0)).getTitle());
        assertEquals("Tolkien", ((Author) book.getAuthors().get(0)).getSubtitle());
        assertEquals("0261102214", EntityUtils.getIsbn10Raw(book.getIdentifiers()));
        assertTrue(book.getPersonal().getRead());
        // The old integer rating of 35 must come back as 3.5.
        assertEquals(3.5, book.getPersonal().getRating(), 0.001);
        // The stored full path is cut down to the bare file name.
        assertEquals("12.jpg", book.getCoverFile());
        assertTrue(new File(new FileStorage(context).getCoversDirectory(), "12.jpg").exists());
        // The active book_loan row makes book 7 count as on loan.
        assertEquals(Arrays.asList(7L), dao.findOnLoan());
        dao.close();
        LoanDAO loanDAO = new LoanDAO(context);
        Loan loan = loanDAO.findActiveLoan(7L);
        // The old return date of 2000 ms becomes the loan's due date.
        assertEquals(new Date(2000), loan.getDueDate());
        assertEquals(1, loanDAO.listActive().size());
        // The contact's name is split the same way as an author's, leaving the given name as the
        // title.
        assertEquals("Ann", loanDAO.listActive().get(0).getContact().getTitle());
        loanDAO.close();
    }

    @Test
    public void updatingAndDeletingBooksKeepsNamesSharedAndDropsOrphans() {
        // Both books share a publisher, but only the first has a series, category, collection and
        // shelf, so those names lose their last book when it is deleted.
        Book hobbit = TestLibrary.book("The Hobbit", "John Tolkien", "Allen");
        hobbit.setSeries((Series) EntityUtils.parseEntity("Middle-earth", Series.class));
        hobbit.setCategories(EntityUtils.parseEntities("Fantasy", Category.class));
        hobbit.setCollections(EntityUtils.parseEntities("Classics", Collection.class));
        hobbit.setShelves(EntityUtils.parseEntities("Hall", Shelf.class));
        Long id = TestLibrary.save(context, hobbit);
        TestLibrary.save(context, TestLibrary.book("Emma", "Jane Austen", "Allen"));

        BookDAO dao = new BookDAO(context);
        Book edited = dao.findById(id);
        edited.setPublisher((Publisher) EntityUtils.parseEntity("Unwin", Publisher.class));
        // Replacing the author leaves the old one without any book.
        edited.setAuthors(EntityUtils.parseNamePairs("Christopher Tolkien", true, Author.class));
        assertTrue(dao.update(edited));
        assertEquals("Unwin", dao.findById(id).getPublisher().getCode());
        dao.close();

        // The old publisher stays because the other book still uses it, the new one is added and
        // the replaced author is gone; the expected lists are in name order.
        assertEquals(Arrays.asList("Allen", "Unwin"), names(new PublisherDAO(context)));
        assertEquals(Arrays.asList("Christopher Tolkien", "Jane Austen"), names(new AuthorDAO(context)));

        dao = new BookDAO(context);
        // Deleting the edited book removes every name that only it used, while the other book's
        // publisher and author stay.
        assertTrue(dao.delete(dao.findById(id)));
        assertNull(dao.findById(id));
        dao.close();
        assertEquals(Arrays.asList("Allen"), names(new PublisherDAO(context)));
        assertEquals(Arrays.asList("Jane Austen"), names(new AuthorDAO(context)));
        assertEquals(Arrays.asList(), names(new SeriesDAO(context)));
        assertEquals(Arrays.asList(), names(new CategoryDAO(context)));
        assertEquals(Arrays.asList(), names(new CollectionDAO(context)));
        assertEquals(Arrays.asList(), names(new ShelfDAO(context)));
    }

    /**
     * Reads the code of every row from any named-entity DAO and closes it, so each call needs a
     * fresh DAO.
     */
    private static List<String> names(CodexDataAccess dao) {
        List<String> names = new ArrayList<>();
        for (Object entity : dao.findAll()) {
            names.add(((NamedEntity) entity).getCode());
        }
        dao.close();
        return names;
    }

    @Test
    public void purchasesAndNotificationsAreKept() {
        PurchaseHistoryStore store = new PurchaseHistoryStore(context);
        // The returned count follows the product's purchased state in these calls: 1 after buying,
        // 0 after a cancel.
        assertEquals(1, store.recordPurchase("h1", "donation", PurchaseState.PURCHASED, 1L, null));
        assertEquals(0, store.recordPurchase("h2", "other", PurchaseState.CANCELED, 2L, null));
        assertEquals(new HashSet<>(Collections.singletonList("donation")), store.getPurchasedIds());
        // The same order id recorded again as cancelled replaces the purchase, so no product is
        // left purchased.
        assertEquals(0, store.recordPurchase("h1", "donation", PurchaseState.CANCELED, 3L, null));
        assertTrue(store.getPurchasedIds().isEmpty());
        store.close();

        NotificationEntryDAO dao = new NotificationEntryDAO(context);
        NotificationEntry entry = new NotificationEntry();
        entry.setNumber("+15550100");
        entry.setMessage("Read this");
        entry.setIsbn("9780261102217");
        entry.setDate(new Date());
        // insertEntity reports success as a boolean, unlike the count that recordPurchase returns.
        assertTrue(dao.insertEntity(entry));
        assertEquals("Read this", dao.loadNotifications().get(0).getMessage());
        // The count reflects the single entry stored above.
        assertEquals(1, dao.count());
        dao.close();
    }
}
