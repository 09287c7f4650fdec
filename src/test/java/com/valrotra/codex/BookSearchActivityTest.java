/*
 * Robolectric tests of BookSearchActivity against a local books server, which is started before
 * each test and stopped after it, with BookDownloadService running. Screens are opened from the
 * main list's entries for ISBN search, title search and barcode scan. await polls until the search
 * either starts BookEditActivity or shows a dialog. The tests cover a found ISBN filling the
 * editor and being saved, the messages for a bad ISBN, an unknown one and a stopped server, title
 * results with thumbnails, cancelling a search, and scanning with and without a scanner app.
 */
package com.valrotra.codex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.service.BookDownloadService;
import com.valrotra.codex.utils.EntityUtils;
import com.valrotra.codex.utils.FileStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubs.books.BooksServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookSearchActivityTest {

    private BooksServer server;
    private CodexActivity main;

    @Before
    public void startTheBooksService() throws Exception {
        // The server is kept in a field so the @After can stop it and it does not outlive the
        // test.
        server = TestLibrary.booksServer();
        TestLibrary.runService(BookDownloadService.class);
        main = TestLibrary.start();
    }

    @After
    public void stopTheBooksService() {
        TestLibrary.stop(server);
    }

    private ActivityController<BookSearchActivity> open(int menuTitle) {
        ActivityController<BookSearchActivity> controller = Robolectric.buildActivity(BookSearchActivity.class,
                TestLibrary.tap(main, (ListView) main.findViewById(android.R.id.list), menuTitle)).setup();
        TestLibrary.idle();
        return controller;
    }

    private static void search(Activity search, String text) {
        ((EditText) search.findViewById(R.id.editTextSearch)).setText(text);
        search.findViewById(R.id.imageButtonSearch).performClick();
    }

    /**
     * Lets the requests run until the screen opens the editor or shows a message.
     */
    private static Intent await(Activity search) throws InterruptedException {
        // Polls up to 200 times at 25 ms each, about 5 seconds. It returns the editor intent on
        // success and null once a dialog is showing, and fails the test if neither happens.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(25);
            TestLibrary.idle();
            Intent next = shadowOf(search).getNextStartedActivity();
            // Started activities that are not the editor are consumed by getNextStartedActivity
            // and skipped.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(BookEditActivity.class.getName())) {
                return next;
            }
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                return null;
            }
        }
        throw new AssertionError("the search did not end");
    }

    private static String message() {
        // Idling first lets a posted dialog appear before its message is read.
        TestLibrary.idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void anIsbnFindsTheBookWithItsCoverAndSavingAddsIt() throws Exception {
        BookSearchActivity search = open(R.string.menu_search_isbn).get();
        // The ISBN-10 may be typed with hyphens.
        search(search, "0-441-17271-7");
        Intent editor = await(search);
        // The search screen finishes once it has handed the found book to the editor.
        assertTrue(search.isFinishing());

        BookEditActivity edit = Robolectric.buildActivity(BookEditActivity.class, editor).setup().get();
        assertEquals("Dune", ((TextView) edit.findViewById(R.id.editTextTitle)).getText().toString());
        assertEquals("Frank Herbert", ((TextView) edit.findViewById(R.id.editTextAuthors)).getText().toString());
        assertEquals("9780441172719", ((TextView) edit.findViewById(R.id.editTextIsbn13)).getText().toString());
        // The cover fetched from the server is already shown in the new editor before saving.
        assertTrue(TestLibrary.shows((ImageView) edit.findViewById(R.id.imageViewCover), 0xe69a28));
        edit.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.item_save));

        BookDAO dao = new BookDAO(edit);
        Book book = dao.findById((Long) dao.findAllIds().get(0));
        dao.close();
        assertEquals("Ace", book.getPublisher().getCode());
        assertEquals(Integer.valueOf(535), book.getPageCount());
        assertEquals("0441172717", EntityUtils.getIsbn10Raw(book.getIdentifiers()));
        // Categories are compared as sets, since the test does not fix their stored order.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Science Fiction", "Fiction")),
                new java.util.HashSet<>(java.util.Arrays.asList(EntityUtils.joinEntityNames(book.getCategories()).split("; "))));
        assertTrue(new File(new FileStorage(edit).getCoversDirectory(), book.getCoverFile()).exists());
    }

    @Test
    public void aBadIsbnAnUnknownOneAndADownServerEachGiveTheirMessage() throws Exception {
        BookSearchActivity search = open(R.string.menu_search_isbn).get();
        // This ISBN has a wrong check digit. Its message is read without await, so the refusal is
        // expected without waiting for the server.
        search(search, "0441172718");
        assertEquals(search.getString(R.string.search_bad_isbn), message());
        ShadowDialog.getLatestDialog().dismiss();

        // A valid ISBN-13 that the server does not know gives the not-found message.
        search(search, "9780000000002");
        assertNull(await(search));
        assertEquals(search.getString(R.string.search_not_found), message());

        // With the server stopped, a known ISBN gives the no-results message, and the progress
        // layout is hidden again.
        server.stop();
        ShadowDialog.getLatestDialog().dismiss();
        search(search, "9780441172719");
        assertNull(await(search));
        assertEquals(search.getString(R.string.search_no_results), message());
        assertEquals(View.GONE, search.findViewById(R.id.linearLayoutProgress).getVisibility());
    }

    @Test
    public void aTitleSearchListsTheBooksAndATapFetchesOne() throws Exception {
        BookSearchActivity search = open(R.string.menu_search_title).get();
        assertEquals(search.getString(R.string.search_by_title),
                ((TextView) search.findViewById(R.id.textViewSearch)).getText().toString());
        search(search, "dune herbert");
        // Waits up to about 5 seconds for the results list to get an adapter.
        for (int i = 0; i < 200 && ((ListView) search.findViewById(android.R.id.list)).getAdapter() == null; i++) {
            Thread.sleep(25);
            TestLibrary.idle();
        }
        ListView results = (ListView) search.findViewById(android.R.id.list);
        assertEquals(java.util.Arrays.asList("Dune", "Dune Messiah"), TestLibrary.texts(results, R.id.textViewTitle));
        // Row 1's thumbnail loads in the background, so the loop waits until the image shows its
        // colour.
        ImageView thumbnail = (ImageView) results.getAdapter().getView(1, null, results).findViewById(R.id.imageViewCover);
        for (int i = 0; i < 200 && !TestLibrary.shows(thumbnail, 0x6a1b9a); i++) {
            Thread.sleep(25);
            TestLibrary.idle();
        }
        assertTrue(TestLibrary.shows(thumbnail, 0x6a1b9a));

        // A null view is enough for the click. The tapped result is then fetched in full before
        // the editor opens with it in bookResult.
        results.performItemClick(null, 1, 1);
        Intent editor = await(search);
        Book book = (Book) editor.getParcelableExtra("bookResult");
        assertEquals("Dune Messiah", book.getTitle());
    }

    @Test
    public void aRunningSearchIsCancelled() throws Exception {
        BookSearchActivity search = open(R.string.menu_search_isbn).get();
        search(search, "0441172717");
        // The progress layout is visible right after the search starts, so the cancel below hits a
        // search that is still running.
        assertEquals(View.VISIBLE, search.findViewById(R.id.linearLayoutProgress).getVisibility());
        search.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.item_cancel));
        // About a second of idling gives a late result the chance to open the editor. The asserts
        // check that none did and that the screen stays open.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            TestLibrary.idle();
        }
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals(View.GONE, search.findViewById(R.id.linearLayoutProgress).getVisibility());
        assertTrue(!search.isFinishing());
    }

    @Test
    public void aScannedBarcodeIsSearchedAndWithoutAScannerTheInstallIsOffered() throws Exception {
        BookSearchActivity search = open(R.string.menu_scan).get();
        // With no app resolving the scan intent, the screen offers the install message.
        assertEquals(search.getString(R.string.barcode_scanner_install), message());

        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        // Once a scanner is registered for the scan action, the next scan screen starts it for a
        // result at once.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN"), scanner);
        ActivityController<BookSearchActivity> controller = open(R.string.menu_scan);
        search = controller.get();
        Intent scan = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());

        // The scan result is delivered between pause and resume, the order the framework uses when
        // returning from another activity.
        controller.pause();
        shadowOf(search).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "12345"));
        controller.resume();
        TestLibrary.idle();
        // 12345 is not a valid ISBN, so the bad-barcode message is shown.
        assertEquals(search.getString(R.string.barcode_scanner_bad_barcode), message());
        ShadowDialog.getLatestDialog().dismiss();

        ActivityController<BookSearchActivity> again = open(R.string.menu_scan);
        scan = shadowOf(again.get()).getNextStartedActivityForResult().intent;
        // A valid ISBN-13 scanned on a fresh screen goes straight into the search and opens the
        // editor with the found book.
        shadowOf(again.get()).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "9780261102217"));
        Intent editor = await(again.get());
        assertNotNull(editor);
        assertEquals("The Hobbit", ((Book) editor.getParcelableExtra("bookResult")).getTitle());
    }
}
