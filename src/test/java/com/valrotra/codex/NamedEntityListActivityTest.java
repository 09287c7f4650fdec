/*
 * Tests the lists that menu rows open for authors, publishers, series, collections, categories,
 * shelves, contacts and stores, and the book list each entry leads to. Two books share an author,
 * a publisher and a category, and a contact with a loan and a store with a wishlist entry are
 * added. open taps a menu row, builds the entity list from the started intent, checks its title
 * and keeps its list view in a field. books then taps a row of that kept list. So open must run
 * before each books call, and books always works on the most recently opened list.
 */
package com.valrotra.codex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.valrotra.codex.database.ContactDAO;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Category;
import com.valrotra.codex.entity.Collection;
import com.valrotra.codex.entity.Contact;
import com.valrotra.codex.entity.Loan;
import com.valrotra.codex.entity.Series;
import com.valrotra.codex.entity.Shelf;
import com.valrotra.codex.entity.Store;
import com.valrotra.codex.entity.Wishlist;
import com.valrotra.codex.utils.EntityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NamedEntityListActivityTest {

    /**
     * The list view of the last entity screen opened by open. It stays null until open has run at
     * least once.
     */
    private ListView entities;

    /**
     * Opens the entity list of a main menu row and returns the names it shows.
     */
    private List<String> open(CodexActivity main, int titleRes) {
        // TestLibrary.tap hands back the intent the tapped menu row started.
        Intent intent = TestLibrary.tap(main, (ListView) main.findViewById(android.R.id.list), titleRes);
        NamedEntityListActivity list = Robolectric.buildActivity(NamedEntityListActivity.class, intent).setup().get();
        assertEquals(main.getString(titleRes), list.getTitle().toString());
        entities = list.getListView();
        return TestLibrary.texts(entities, R.id.textViewName);
    }

    /**
     * Taps an entity and returns the titles of the books the list then shows.
     */
    private List<String> books(int row) {
        // No row view is passed, so this works only while the list's click handling reads nothing
        // but the position and id.
        entities.performItemClick(null, row, row);
        // The list view's context is the entity screen itself, so its shadow holds the intent the
        // tap started.
        Activity list = (Activity) entities.getContext();
        Intent intent = shadowOf(list).getNextStartedActivity();
        BooksListActivity books = Robolectric.buildActivity(BooksListActivity.class, intent).setup().get();
        return TestLibrary.texts(books.getListView(), R.id.textViewTitle);
    }

    @Test
    public void eachEntityListShowsItsNamesAndTheBooksOfOne() {
        Activity context = Robolectric.setupActivity(Activity.class);
        Book hobbit = TestLibrary.book("The Hobbit", "John Tolkien", "Allen");
        hobbit.setSeries((Series) EntityUtils.parseEntity("Middle-earth", Series.class));
        hobbit.setCollections(EntityUtils.parseEntities("Classics; Gifts", Collection.class));
        hobbit.setCategories(EntityUtils.parseEntities("Fantasy", Category.class));
        hobbit.setShelves(EntityUtils.parseEntities("Top", Shelf.class));
        Long hobbitId = TestLibrary.save(context, hobbit);
        // The author string holds two names split by "; ", so the authors list gains Christopher
        // Tolkien next to John Tolkien. The names come back in alphabetical order.
        Book silmarillion = TestLibrary.book("Silmarillion", "John Tolkien; Christopher Tolkien", "Allen");
        silmarillion.setCategories(EntityUtils.parseEntities("Fantasy; Myth", Category.class));
        Long silmarillionId = TestLibrary.save(context, silmarillion);
        Contact contact = new Contact();
        contact.setCode("Ann Lee");
        contact.setTitle("Ann");
        contact.setSubtitle("Lee");
        contact.setType("CodexContact");
        contact.setPhonebookId("none");
        ContactDAO contactDAO = new ContactDAO(context);
        // insertEntity fills in the contact's id, which the loan then points at.
        contactDAO.insertEntity(contact);
        Loan loan = new Loan();
        loan.setBookId(silmarillionId);
        loan.setContactId(contact.getId());
        loan.setLoanDate(new Date());
        // The contact DAO's insertEntity also stores the loan, the store and the wishlist entry,
        // so one DAO and one close cover all four.
        contactDAO.insertEntity(loan);
        Store store = new Store();
        store.setCode("Corner Books");
        contactDAO.insertEntity(store);
        Wishlist wishlist = new Wishlist();
        wishlist.setLeftId(hobbitId);
        wishlist.setRightId(store.getId());
        contactDAO.insertEntity(wishlist);
        contactDAO.close();

        CodexActivity main = TestLibrary.start();
        // Row 0, Christopher Tolkien, wrote only Silmarillion. Row 1, John Tolkien, covers both
        // books.
        assertEquals(Arrays.asList("Christopher Tolkien", "John Tolkien"), open(main, R.string.menu_authors));
        assertEquals(Arrays.asList("Silmarillion"), books(0));
        open(main, R.string.menu_authors);
        assertEquals(Arrays.asList("Silmarillion", "The Hobbit"), books(1));

        assertEquals(Arrays.asList("Allen"), open(main, R.string.menu_publishers));
        assertEquals(Arrays.asList("Silmarillion", "The Hobbit"), books(0));
        assertEquals(Arrays.asList("Middle-earth"), open(main, R.string.menu_series));
        assertEquals(Arrays.asList("The Hobbit"), books(0));
        assertEquals(Arrays.asList("Classics", "Gifts"), open(main, R.string.menu_collections));
        // Row 1 is Gifts. Both collections hold only The Hobbit.
        assertEquals(Arrays.asList("The Hobbit"), books(1));
        // Fantasy is shared by both books, so row 0 lists both titles. Myth belongs to
        // Silmarillion alone.
        assertEquals(Arrays.asList("Fantasy", "Myth"), open(main, R.string.menu_categories));
        assertEquals(Arrays.asList("Silmarillion", "The Hobbit"), books(0));
        assertEquals(Arrays.asList("Top"), open(main, R.string.menu_shelves));
        assertEquals(Arrays.asList("The Hobbit"), books(0));
        // A contact's books are those lent to the contact, a store's those wishlisted at it.
        assertEquals(Arrays.asList("Ann Lee"), open(main, R.string.menu_contacts));
        assertEquals(Arrays.asList("Silmarillion"), books(0));
        assertEquals(Arrays.asList("Corner Books"), open(main, R.string.menu_stores));
        assertEquals(Arrays.asList("The Hobbit"), books(0));
    }
}
