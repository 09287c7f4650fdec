/*
 * Tests the main menu's counts and what its rows open. Two books with different personal flags are
 * saved straight to the database, the main screen is started, and each row's count is found by
 * matching its title string among the title views. A loan, a store with a wishlist entry and a
 * third book are then added behind the screen. The on-loan row is tapped and its result delivered,
 * after which the counts are checked again. The book list built from that row's intent is checked
 * to show only the lent book.
 */
package com.valrotra.codex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.valrotra.codex.adapter.FilterType;
import com.valrotra.codex.database.LoanDAO;
import com.valrotra.codex.database.StoreDAO;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Loan;
import com.valrotra.codex.entity.Store;
import com.valrotra.codex.entity.Wishlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Finds the row whose title view shows the resource's text, giving -1 when no row matches.
     */
    private int row(ListView menu, int titleRes) {
        return TestLibrary.texts(menu, R.id.textViewTitle).indexOf(menu.getContext().getString(titleRes));
    }

    /**
     * Relies on the title and count lists lining up row by row. A row without a count, like the
     * library separator below, is expected to yield null.
     */
    private String count(ListView menu, int titleRes) {
        return TestLibrary.texts(menu, R.id.textViewCount).get(row(menu, titleRes));
    }

    @Test
    public void countsFollowTheBooksAndRowsOpenTheirLists() {
        Activity context = Robolectric.setupActivity(Activity.class);
        Book hobbit = TestLibrary.book("The Hobbit", "John Tolkien", "Allen");
        // The Hobbit is favourite, read and owned, while Dune is only signed. So the favourites,
        // signed, unread and not-owned rows each count exactly one book.
        hobbit.getPersonal().setFavorite(true);
        hobbit.getPersonal().setRead(true);
        hobbit.getPersonal().setOwnIt(true);
        Long hobbitId = TestLibrary.save(context, hobbit);
        Book dune = TestLibrary.book("Dune", "Frank Herbert", "Chilton");
        dune.getPersonal().setSigned(true);
        Long duneId = TestLibrary.save(context, dune);

        CodexActivity activity = TestLibrary.start();
        ListView menu = (ListView) activity.findViewById(android.R.id.list);
        // Two books by different authors and publishers give 2 for books, authors and publishers.
        // No store exists yet, so stores shows 0.
        assertEquals("2", count(menu, R.string.menu_books));
        assertEquals("1", count(menu, R.string.menu_favorites));
        assertEquals("0", count(menu, R.string.menu_on_loan));
        assertEquals("1", count(menu, R.string.menu_unread));
        assertEquals("1", count(menu, R.string.menu_signed));
        assertEquals("1", count(menu, R.string.menu_not_owned));
        assertEquals("2", count(menu, R.string.menu_authors));
        assertEquals("2", count(menu, R.string.menu_publishers));
        assertEquals("0", count(menu, R.string.menu_stores));
        assertNull(count(menu, R.string.separator_library));

        // A loan and a wishlist entry; the counts follow when a screen returns.
        Loan loan = new Loan();
        loan.setBookId(duneId);
        loan.setContactId(1L);
        loan.setLoanDate(new Date());
        loan.setActive(true);
        loan.setReminder(false);
        LoanDAO loanDAO = new LoanDAO(context);
        loanDAO.insertEntity(loan);
        loanDAO.close();
        StoreDAO storeDAO = new StoreDAO(context);
        Store store = new Store();
        store.setCode("Corner Books");
        storeDAO.insertEntity(store);
        Wishlist wish = new Wishlist();
        wish.setLeftId(hobbitId);
        // Relies on insertEntity having filled in the store's generated id.
        wish.setRightId(store.getId());
        storeDAO.saveWishlist(wish);
        storeDAO.close();
        TestLibrary.save(context, TestLibrary.book("Emma", "Jane Austen", "Murray"));

        // A real row view comes from the adapter because performItemClick hands it to the click
        // listener. The position doubles as the id.
        int onLoan = row(menu, R.string.menu_on_loan);
        menu.performItemClick(menu.getAdapter().getView(onLoan, null, menu), onLoan, onLoan);
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BooksListActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(FilterType.LOAN, opened.intent.getSerializableExtra("menuOptionFlag"));
        // The counts below are read only after this cancelled result arrives. They include the
        // third book (3), Dune's loan (1) and the store with its wishlist entry (1 each).
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);

        assertEquals("3", count(menu, R.string.menu_books));
        assertEquals("1", count(menu, R.string.menu_on_loan));
        assertEquals("1", count(menu, R.string.menu_wishlisted));
        assertEquals("1", count(menu, R.string.menu_stores));

        // The same intent, carrying the LOAN filter, yields a list with only Dune, the one lent
        // book.
        BooksListActivity list = Robolectric.buildActivity(BooksListActivity.class, opened.intent).setup().get();
        assertEquals(Arrays.asList("Dune"), TestLibrary.texts(list.getListView(), R.id.textViewTitle));
    }
}
