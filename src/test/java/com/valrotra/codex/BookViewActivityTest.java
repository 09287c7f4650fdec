/*
 * Drives the book detail screen under Robolectric from start to finish. Books are written to the
 * database through TestLibrary first. In the first two tests each later screen is then built from
 * the intent that the previous screen recorded on its shadow, so the test uses the exact intent
 * the app built. The first test follows the main menu into the list and the detail view and reads
 * every field back. The second deletes a book through the confirmation dialog and feeds the detail
 * screen's result back to the list. The third opens the screen directly and checks the share
 * chooser.
 */
package com.valrotra.codex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Window;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrotra.codex.database.AuthorDAO;
import com.valrotra.codex.entity.Author;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Category;
import com.valrotra.codex.entity.Collection;
import com.valrotra.codex.entity.Identifier;
import com.valrotra.codex.entity.Series;
import com.valrotra.codex.entity.Shelf;
import com.valrotra.codex.utils.BitmapUtils;
import com.valrotra.codex.utils.EntityUtils;
import com.valrotra.codex.utils.FileStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookViewActivityTest {

    /**
     * Reads the shown text of a view by id; it throws a ClassCastException if the view is not a
     * TextView and a NullPointerException if the layout has no such id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aBookOpensFromTheListWithAllItsDetails() {
        Activity context = Robolectric.setupActivity(Activity.class);
        // The cover goes in the covers directory under a bare file name, because the book stores
        // only that name and the view must find it in the same directory.
        File cover = new File(new FileStorage(context).getCoversDirectory(), "hobbit.jpg");
        // A small bitmap filled with one opaque colour, so whatever the ImageView shows can be
        // checked against it; the last assertion compares that colour without its alpha byte.
        Bitmap image = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xff3366cc);
        // Stops here if the cover could not be written, rather than failing later on the colour
        // check with no clue why.
        assertTrue(BitmapUtils.save(image, cover.getPath()));
        Book hobbit = TestLibrary.book("The Hobbit", "John Tolkien", "Allen");
        hobbit.setSubtitle("There and Back Again");
        hobbit.setSeries((Series) EntityUtils.parseEntity("Middle-earth", Series.class));
        hobbit.setCollections(EntityUtils.parseEntities("Classics", Collection.class));
        // Two categories in one string separated by "; ", which the view is expected to join back
        // the same way.
        hobbit.setCategories(EntityUtils.parseEntities("Fantasy; Adventure", Category.class));
        hobbit.setShelves(EntityUtils.parseEntities("Top", Shelf.class));
        hobbit.setIdentifiers(Arrays.asList(Identifier.createIsbn13("9780261102217"), Identifier.createIsbn10("0261102214")));
        // Calendar months count from zero, so month 8 is September and the screen must show
        // 21/09/1937.
        hobbit.setPublishDate(new GregorianCalendar(1937, 8, 21).getTime());
        hobbit.setPageCount(310);
        hobbit.setCoverFile("hobbit.jpg");
        hobbit.getPersonal().setFavorite(true);
        hobbit.getPersonal().setRating(4.5);
        hobbit.getPersonal().setNotes("Signed copy");
        // Saved before any screen starts, so the list built next already holds the book.
        TestLibrary.save(context, hobbit);

        CodexActivity main = TestLibrary.start();
        ListView menu = (ListView) main.findViewById(android.R.id.list);
        // Row 1 of the main menu opens the book list; the click only records the intent, which is
        // then used to build a real BooksListActivity.
        menu.performItemClick(null, 1, 1);
        BooksListActivity list = Robolectric.buildActivity(BooksListActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // The only book in the library sits at row 0.
        list.getListView().performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        BookViewActivity view = Robolectric.buildActivity(BookViewActivity.class, open).setup().get();

        assertEquals("The Hobbit", text(view, R.id.textViewTitle));
        assertEquals("There and Back Again", text(view, R.id.textViewSubTitle));
        assertEquals("John Tolkien", text(view, R.id.textViewAuthors));
        assertEquals("Allen", text(view, R.id.textViewPublisher));
        assertEquals("9780261102217", text(view, R.id.textViewIsbn13));
        assertEquals("0261102214", text(view, R.id.textViewIsbn10));
        assertEquals("21/09/1937", text(view, R.id.textViewPublishDate));
        assertEquals("310", text(view, R.id.textViewPageCount));
        assertEquals("Middle-earth", text(view, R.id.textViewSeries));
        assertEquals("Classics", text(view, R.id.textViewCollection));
        assertEquals("Fantasy; Adventure", text(view, R.id.textViewCategories));
        assertEquals("Top", text(view, R.id.textViewShelves));
        assertEquals("Signed copy", text(view, R.id.textViewNotes));
        assertEquals("Yes", text(view, R.id.textViewIsFavorite));
        // The read flag was never set, so it shows "No" while the favourite flag shows "Yes".
        assertEquals("No", text(view, R.id.textViewReadIt));
        assertEquals("4.5", text(view, R.id.textViewRating));
        assertTrue(TestLibrary.shows((ImageView) view.findViewById(R.id.imageViewCover), 0x3366cc));
    }

    @Test
    public void aBookIsDeletedAfterTheConfirmationAndTheListFollows() {
        Activity context = Robolectric.setupActivity(Activity.class);
        // Two books, each with its own author, so deleting one shows both the list shrinking and
        // that book's author being removed.
        TestLibrary.save(context, TestLibrary.book("Dune", "Frank Herbert", "Chilton"));
        TestLibrary.save(context, TestLibrary.book("Emma", "Jane Austen", "Murray"));
        BooksListActivity list = Robolectric.buildActivity(BooksListActivity.class).setup().get();
        // Row 0 is the book the list shows first; the final check on the list proves it is the one
        // deleted.
        list.getListView().performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        BookViewActivity view = Robolectric.buildActivity(BookViewActivity.class, open).setup().get();

        view.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.item_delete));
        // Lets work posted by the menu handler run before the latest dialog is read.
        TestLibrary.idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining must leave the screen open, so the next delete opens a second, fresh dialog.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestLibrary.idle();
        assertFalse(view.isFinishing());
        view.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.item_delete));
        TestLibrary.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestLibrary.idle();

        // Confirming finishes the screen with result code 2, which the list then reacts to.
        assertTrue(view.isFinishing());
        assertEquals(2, shadowOf(view).getResultCode());
        // Hands the same request intent and code 2 back to the list, as the system would when the
        // detail screen closes.
        shadowOf(list).receiveResult(open, 2, null);
        assertEquals(Arrays.asList("Emma"), TestLibrary.texts(list.getListView(), R.id.textViewTitle));
        // The list sets result code 2 for its own caller in turn.
        assertEquals(2, shadowOf(list).getResultCode());
        // Only the remaining book's author is left, so the deleted book's author went with it.
        assertEquals(Arrays.asList("Jane Austen"), names());
    }

    /**
     * Collects the code of every stored author and closes the DAO, so each call opens its own
     * connection.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        AuthorDAO dao = new AuthorDAO(RuntimeEnvironment.getApplication());
        for (Object author : dao.findAll()) {
            names.add(((Author) author).getCode());
        }
        dao.close();
        return names;
    }

    @Test
    public void sharingSendsTheTitleAndTheIsbn() {
        Activity context = Robolectric.setupActivity(Activity.class);
        Book dune = TestLibrary.book("Dune", "Frank Herbert", "Chilton");
        dune.setIdentifiers(Arrays.asList(Identifier.createIsbn10("0441172717")));
        // The returned id is passed as a long extra under "book_id", the key the detail screen
        // opens the book by.
        Long id = TestLibrary.save(context, dune);
        BookViewActivity view = Robolectric.buildActivity(BookViewActivity.class,
                new Intent(context, BookViewActivity.class).putExtra("book_id", id.longValue())).setup().get();

        view.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.item_share));

        // Sharing starts a chooser that wraps the real send intent, so the send intent is read
        // from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(context.getString(R.string.recommend_message, "Dune"), send.getStringExtra(Intent.EXTRA_TEXT));
        // The ISBN travels in its own "isbnValue" extra, apart from the message text.
        assertEquals("0441172717", send.getStringExtra("isbnValue"));
    }
}
