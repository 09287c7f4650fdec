/*
 * Robolectric tests of the cover search: each test saves books through TestLibrary, opens the
 * search screen from the main menu, starts the search from its menu and runs the started intent
 * through a FindCoversService instance against a local books server. Afterwards each book is read
 * back through BookDAO to see whether it got a cover file or a cover URL. Other checks cover the
 * progress texts, the closing message and result code, an empty library, cancelling with back, and
 * unbinding on Up. A fresh server is started before each test and stopped after it.
 */
package com.valrotra.codex.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrotra.codex.BookViewActivity;
import com.valrotra.codex.R;
import com.valrotra.codex.TestLibrary;
import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Identifier;
import com.valrotra.codex.service.FindCoversService;
import com.valrotra.codex.utils.FileStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.books.BooksServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindCoversTest {

    /**
     * Started and stopped per test; the service under test is expected to send its look-ups to
     * this server.
     */
    private BooksServer server;
    private FindCoversService service;

    @Before
    public void startTheBooksService() throws Exception {
        server = TestLibrary.booksServer();
        // Robolectric only records services an activity starts and does not run them, so this
        // instance is driven by hand in start().
        service = TestLibrary.runService(FindCoversService.class);
    }

    @After
    public void stopTheBooksService() {
        TestLibrary.stop(server);
    }

    /**
     * With a null identifier the book keeps whatever identifiers TestLibrary.book gave it; returns
     * the id the save assigned.
     */
    private Long book(Activity context, String title, Identifier identifier) {
        Book book = TestLibrary.book(title, "Some Author", "Some Press");
        if (identifier != null) {
            book.setIdentifiers(new ArrayList<>(Arrays.asList(identifier)));
        }
        return TestLibrary.save(context, book);
    }

    private FindCoversActivity start() {
        FindCoversActivity screen = ManageSupport.open(FindCoversActivity.class, R.string.menu_import_cover);
        // The send item asks for the service to be started; the recorded intent is then passed to
        // onStartCommand with start id 1, and without that step no search runs.
        ManageSupport.menu(screen, R.id.item_send);
        service.onStartCommand(shadowOf(screen).getNextStartedService(), 0, 1);
        return screen;
    }

    /**
     * Opens and closes its own DAO on each call, so every read sees what the service has written
     * by then.
     */
    private static Book load(Activity context, Long id) {
        BookDAO dao = new BookDAO(context);
        Book book = dao.findById(id);
        dao.close();
        return book;
    }

    @Test
    public void booksTheServiceKnowsGetTheirCoverAndTheEndIsShown() throws Exception {
        Activity context = Robolectric.setupActivity(Activity.class);
        // Four cases: an ISBN-13 the catalogue is expected to know, a GOOGLE_ID identifier, an
        // ISBN expected to find nothing, and no identifier at all.
        Long dune = book(context, "Dune", Identifier.createIsbn13("9780441172719"));
        Identifier webId = new Identifier();
        webId.setType("GOOGLE_ID");
        webId.setValue("hobbit01");
        Long hobbit = book(context, "The Hobbit", webId);
        Long unknown = book(context, "Unknown", Identifier.createIsbn13("9780000000002"));
        Long none = book(context, "No Number", null);

        FindCoversActivity screen = start();
        // Right after starting, the first book is shown and the progress reads 1 of 4 for the four
        // saved books.
        assertEquals(context.getString(R.string.find_cover_current_book, "Dune"),
                ((TextView) screen.findViewById(R.id.textViewCurrentBook)).getText().toString());
        assertEquals(context.getString(R.string.find_cover_book_count, 1, 4),
                ((TextView) screen.findViewById(R.id.textViewProgress)).getText().toString());
        assertEquals(context.getString(R.string.find_cover_finished_search), ManageSupport.awaitMessage());

        File covers = new FileStorage(context).getCoversDirectory();
        // The book found by ISBN gets a file saved in the covers directory, while the book found
        // by its web id keeps a cover URL served by the local server.
        assertTrue(new File(covers, load(context, dune).getCoverFile()).exists());
        assertTrue(load(context, hobbit).getCoverUrl().endsWith("/covers/hobbit.png"));
        assertNull(load(context, unknown).getCoverFile());
        assertNull(load(context, none).getCoverFile());
        BookViewActivity view = Robolectric.buildActivity(BookViewActivity.class,
                new Intent(context, BookViewActivity.class).putExtra("book_id", hobbit.longValue())).setup().get();
        // Opening the book screen for that id should load the served cover; TestLibrary.shows
        // compares the cover view against this colour value.
        assertTrue(TestLibrary.shows((ImageView) view.findViewById(R.id.imageViewCover), 0x2e7d32));

        ManageSupport.confirm();
        // Confirming the finished message closes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void anEmptyLibrarySaysSoAndBackCancelsTheSearch() throws Exception {
        Activity context = Robolectric.setupActivity(Activity.class);
        FindCoversActivity empty = ManageSupport.open(FindCoversActivity.class, R.string.menu_import_cover);
        // With no books, the screen shows its empty-library message at once and confirming it
        // finishes the screen.
        assertEquals(context.getString(R.string.find_cover_list_empty), ManageSupport.awaitMessage());
        ManageSupport.confirm();
        assertTrue(empty.isFinishing());

        Long dune = book(context, "Dune", Identifier.createIsbn13("9780441172719"));
        FindCoversActivity screen = start();
        screen.onBackPressed();
        // Forty rounds of 25 ms, about one second, of idling give a search that back failed to
        // stop time to write a cover; none may appear.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            TestLibrary.idle();
        }
        assertNull(load(context, dune).getCoverFile());
        // Up lets go of the service too.
        ManageSupport.menu(start(), android.R.id.home);
        // After Up no service connection may remain bound on the application.
        assertTrue(shadowOf(context.getApplication()).getBoundServiceConnections().isEmpty());
    }
}
