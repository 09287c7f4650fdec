/*
 * Checks the book list's filters and its search over three books saved before each test. The books
 * differ in their favourite, read, owned and signed flags, so each FilterType picks a known
 * subset. Each list is read back as the title text of its rows. Search is checked through the
 * intent that the search button starts for a result, which is then opened as a new list.
 */
package com.valrotra.codex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valrotra.codex.adapter.FilterType;
import com.valrotra.codex.entity.Book;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class BooksListActivityTest {

    /**
     * The first book is favourite, read and owned, the second only signed and the third has no
     * flags; the first and third share a publisher, which the search test relies on.
     */
    @Before
    public void addBooks() {
        Activity context = Robolectric.setupActivity(Activity.class);
        Book hobbit = TestLibrary.book("The Hobbit", "John Tolkien", "Allen");
        hobbit.getPersonal().setFavorite(true);
        hobbit.getPersonal().setRead(true);
        hobbit.getPersonal().setOwnIt(true);
        TestLibrary.save(context, hobbit);
        Book dune = TestLibrary.book("Dune", "Frank Herbert", "Chilton");
        dune.getPersonal().setSigned(true);
        TestLibrary.save(context, dune);
        TestLibrary.save(context, TestLibrary.book("Emma", "Jane Austen", "Allen"));
    }

    /**
     * Starts a list from the given intent and returns its row titles in display order.
     */
    private List<String> titles(Intent intent) {
        BooksListActivity list = Robolectric.buildActivity(BooksListActivity.class, intent).setup().get();
        return TestLibrary.texts(list.getListView(), R.id.textViewTitle);
    }

    /**
     * The FilterType value itself goes in the "menuOptionFlag" extra; as an enum it is
     * Serializable.
     */
    private Intent filter(FilterType type) {
        return new Intent(Robolectric.setupActivity(Activity.class), BooksListActivity.class)
                .putExtra("menuOptionFlag", type);
    }

    @Test
    public void eachFilterListsItsBooksByTitle() {
        // With no filter all three books come back sorted by title, and each filter below keeps
        // that order.
        assertEquals(Arrays.asList("Dune", "Emma", "The Hobbit"), titles(filter(FilterType.NONE)));
        assertEquals(Arrays.asList("The Hobbit"), titles(filter(FilterType.FAVORITE)));
        assertEquals(Arrays.asList("The Hobbit"), titles(filter(FilterType.READ)));
        // Unread and not-owned are the exact complements of read and owned here, since only the
        // first book carries those flags.
        assertEquals(Arrays.asList("Dune", "Emma"), titles(filter(FilterType.UNREAD)));
        assertEquals(Arrays.asList("Dune"), titles(filter(FilterType.SIGNED)));
        assertEquals(Arrays.asList("The Hobbit"), titles(filter(FilterType.MINE)));
        assertEquals(Arrays.asList("Dune", "Emma"), titles(filter(FilterType.NOT_MINE)));
        // No book has a loan or a wishlist entry, so these two filters give empty lists.
        assertEquals(Arrays.asList(), titles(filter(FilterType.LOAN)));
        assertEquals(Arrays.asList(), titles(filter(FilterType.WISHLIST)));
        // The author row shows the names in the chosen order.
        BooksListActivity list = Robolectric.buildActivity(BooksListActivity.class, filter(FilterType.SIGNED)).setup().get();
        // Only the signed book's author appears, given name first.
        assertEquals(Arrays.asList("Frank Herbert"), TestLibrary.texts(list.getListView(), R.id.textViewAuthors));
    }

    @Test
    public void searchOpensTheMatchingBooksAndAnEmptyTermNothing() {
        BooksListActivity list = Robolectric.buildActivity(BooksListActivity.class, filter(FilterType.NONE)).setup().get();
        ShadowActivity shadow = shadowOf(list);

        // With the field empty the search starts nothing.
        list.findViewById(R.id.buttonSearch).performClick();
        assertNull(shadow.getNextStartedActivityForResult());

        // A lower-case publisher name matches both books of that publisher, so matching ignores
        // case and covers publishers.
        list.searchEditText.setText("allen");
        list.findViewById(R.id.buttonSearch).performClick();
        ShadowActivity.IntentForResult search = shadow.getNextStartedActivityForResult();
        // The search list is started with request code 2.
        assertEquals(2, search.requestCode);
        // Compared as sets, so the order of search results is not part of the check.
        assertEquals(new TreeSet<>(Arrays.asList("Emma", "The Hobbit")), new TreeSet<>(titles(search.intent)));

        // Commas and spaces separate words; an empty word, or one of quotes alone, matches nothing.
        for (String terms : new String[] {"tolkien dune", "Tolkien, Herbert", "tolkien  dune", "'tolkien' ' dune"}) {
            // Each variant, with a comma, a doubled space or quoted words, must find the same two
            // books, one by author and one by title.
            list.searchEditText.setText(terms);
            list.findViewById(R.id.buttonSearch).performClick();
            // The terms string is the assertion message, so a failure names the variant that
            // broke.
            assertEquals(terms, new TreeSet<>(Arrays.asList("Dune", "The Hobbit")),
                    new TreeSet<>(titles(shadow.getNextStartedActivityForResult().intent)));
        }
    }
}
