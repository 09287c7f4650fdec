/*
 * Tests the settings screen opened from the main menu. It checks that each of the ten preference
 * keys is present, then changes six of them through their preference objects. Every screen checked
 * afterwards is built fresh, so each reads the new values. Covered are author name order, the date
 * format, two coordinate formats, the hidden wishlist location, no further activity after the book
 * photo, and upper-cased titles from a book search. That search runs against a stub books server,
 * which is stopped in a finally block.
 */
package com.valrotra.codex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrotra.codex.database.StoreDAO;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Store;
import com.valrotra.codex.entity.Wishlist;
import com.valrotra.codex.service.BookDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.GregorianCalendar;

import stubs.books.BooksServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void eachSettingShowsChangesAndTheScreensFollow() throws Exception {
        Activity context = Robolectric.setupActivity(Activity.class);
        Book hobbit = TestLibrary.book("The Hobbit", "John Tolkien", "Allen");
        // Calendar months count from zero, so 8 is September. With the yyyy-MM-dd format set
        // below, the date shows as 1937-09-21.
        hobbit.setPublishDate(new GregorianCalendar(1937, 8, 21).getTime());
        Long bookId = TestLibrary.save(context, hobbit);
        StoreDAO stores = new StoreDAO(context);
        Store store = new Store();
        store.setCode("Corner Books");
        store.setLatitude(51.5);
        store.setLongitude(-0.125);
        stores.insertEntity(store);
        Wishlist wish = new Wishlist();
        wish.setLeftId(bookId);
        wish.setRightId(store.getId());
        stores.saveWishlist(wish);
        stores.close();

        CodexActivity main = TestLibrary.start();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                TestLibrary.tap(main, (ListView) main.findViewById(android.R.id.list), R.string.menu_settings))
                .setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        // The screen must hold exactly ten preferences, and each listed key must resolve to one of
        // them.
        assertEquals(10, screen.getPreferenceCount());
        for (String key : Arrays.asList("useFirstName", "dateFormat", "timeFormat", "wordCapitalization",
                "bookFillCategories", "editPhoto", "gpsLocation", "coordinateFormat", "disableSmsSending",
                "disableSmsProcessing")) {
            assertNotNull(key, screen.findPreference(key));
        }
        ((CheckBoxPreference) screen.findPreference("useFirstName")).setChecked(false);
        ((EditTextPreference) screen.findPreference("dateFormat")).setText("yyyy-MM-dd");
        ((ListPreference) screen.findPreference("wordCapitalization")).setValue("all-upper");
        ((ListPreference) screen.findPreference("coordinateFormat")).setValue("dms");
        ((CheckBoxPreference) screen.findPreference("gpsLocation")).setChecked(false);
        ((CheckBoxPreference) screen.findPreference("editPhoto")).setChecked(false);

        // Built after the changes so it reads the new values. With useFirstName off, the author
        // shows as surname, comma, given name.
        BooksListActivity list = Robolectric.buildActivity(BooksListActivity.class).setup().get();
        assertEquals(Arrays.asList("Tolkien, John"), TestLibrary.texts(list.getListView(), R.id.textViewAuthors));
        BookViewActivity view = Robolectric.buildActivity(BookViewActivity.class,
                new Intent(context, BookViewActivity.class).putExtra("book_id", bookId.longValue())).setup().get();
        assertEquals("1937-09-21", ((TextView) view.findViewById(R.id.textViewPublishDate)).getText().toString());

        WishlistViewActivity entry = Robolectric.buildActivity(WishlistViewActivity.class,
                new Intent(context, WishlistViewActivity.class).putExtra("wishlist_id", wish.getId().longValue()))
                .setup().get();
        // With the dms format, 51.5 becomes 51° 30' 0", marked N because it is positive.
        assertEquals("N 51° 30' 0\"", ((TextView) entry.findViewById(R.id.textViewLatitude)).getText().toString());
        ((ListPreference) screen.findPreference("coordinateFormat")).setValue("dms-sign");
        // Rebuilt from the same intent so the newly chosen dms-sign format takes effect. Longitude
        // -0.125 is 0.125 × 60 = 7.5 minutes, shown as 7' 30" with a minus sign in place of a
        // hemisphere letter.
        entry = Robolectric.buildActivity(WishlistViewActivity.class, entry.getIntent()).setup().get();
        assertEquals("-0° 7' 30\"", ((TextView) entry.findViewById(R.id.textViewLongitude)).getText().toString());
        WishlistEditActivity edit = Robolectric.buildActivity(WishlistEditActivity.class,
                new Intent(context, WishlistEditActivity.class).putExtra("book_id", bookId.longValue())).setup().get();
        // With gpsLocation off, the location section of the wishlist editor is hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.linearLayoutLocation).getVisibility());

        BookEditActivity editor = Robolectric.buildActivity(BookEditActivity.class,
                new Intent(context, BookEditActivity.class).putExtra("book_id", bookId.longValue())).setup().get();
        editor.findViewById(R.id.imageButtonTakeBookPhoto).performClick();
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        // With editPhoto off, no further activity follows the camera's result.
        assertEquals(null, shadowOf(editor).getNextStartedActivityForResult());

        // The stub server is stopped in the finally block even when an assertion fails.
        BooksServer server = TestLibrary.booksServer();
        try {
            TestLibrary.runService(BookDownloadService.class);
            BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class,
                    new Intent(context, BookSearchActivity.class)).setup().get();
            TestLibrary.idle();
            ((EditText) search.findViewById(R.id.editTextSearch)).setText("0261102214");
            search.findViewById(R.id.imageButtonSearch).performClick();
            Intent found = null;
            // Polls at most 200 times, 25 ms apart, discarding started intents that are not the
            // book editor. If the editor never opens, found ends as null or another intent and the
            // assertion below fails.
            for (int i = 0; i < 200 && (found == null || found.getComponent() == null
                    || !found.getComponent().getClassName().equals(BookEditActivity.class.getName())); i++) {
                Thread.sleep(25);
                TestLibrary.idle();
                found = shadowOf(search).getNextStartedActivity();
            }
            // The all-upper capitalization setting turns the found book's title fully upper-case.
            assertEquals("THE HOBBIT", ((Book) found.getParcelableExtra("bookResult")).getTitle());
        } finally {
            TestLibrary.stop(server);
        }
    }
}
