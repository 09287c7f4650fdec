/*
 * Robolectric tests of BookEditActivity. One test edits a stored book through text boxes, entity
 * pickers and the date dialog, then checks what BookDAO holds. Another checks that bad input is
 * refused with a dialog message. A third checks that a book handed over in the bookResult extra is
 * saved as a new row. saveDune also stores a second book, Emma, whose author, publisher, series,
 * category, collection and shelf give the pickers entries to choose from. pick drives
 * NamedEntityListActivity from the intent the editor starts and returns the picker's result to the
 * editor.
 */
package com.valrotra.codex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.entity.Author;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Category;
import com.valrotra.codex.entity.Collection;
import com.valrotra.codex.entity.Identifier;
import com.valrotra.codex.entity.Series;
import com.valrotra.codex.entity.Shelf;
import com.valrotra.codex.utils.EntityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class BookEditActivityTest {

    /**
     * Only the first book's id is returned. Emma is saved only so that its entities appear in the
     * picker lists.
     */
    private Long saveDune(Activity context) {
        Book dune = TestLibrary.book("Dune", "Frank Herbert", "Chilton");
        dune.setIdentifiers(Arrays.asList(Identifier.createIsbn10("0441172717")));
        Long id = TestLibrary.save(context, dune);
        Book other = TestLibrary.book("Emma", "Jane Austen", "Murray");
        other.setSeries((Series) EntityUtils.parseEntity("Classics", Series.class));
        other.setCategories(EntityUtils.parseEntities("Romance", Category.class));
        other.setCollections(EntityUtils.parseEntities("Loved", Collection.class));
        other.setShelves(EntityUtils.parseEntities("Hall", Shelf.class));
        TestLibrary.save(context, other);
        return id;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Taps the picker button, picks the rows at the given positions in the entity list and hands
     * its result back to the editor.
     */
    private static void pick(BookEditActivity edit, int button, boolean multi, int... rows) {
        // The picker is started for a result, so its intent is taken from the shadow's next
        // activity started for result, and a fresh list activity is built from it.
        edit.findViewById(button).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        NamedEntityListActivity list = Robolectric.buildActivity(NamedEntityListActivity.class, picker).setup().get();
        ListView entities = list.getListView();
        for (int row : rows) {
            // The adapter builds each row's view, which is then clicked at its position, with the
            // position also given as the item id.
            entities.performItemClick(entities.getAdapter().getView(row, null, entities), row, row);
        }
        // A multi-select list returns its result only after the save menu item. A single-select
        // list is expected to finish on the row click itself.
        if (multi) {
            list.onOptionsItemSelected(new RoboMenuItem(R.id.item_save));
        }
        shadowOf(edit).receiveResult(picker, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    private static void save(Activity edit) {
        edit.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.item_save));
        // Idling lets any dialog posted by the save appear before the caller reads it.
        TestLibrary.idle();
    }

    @Test
    public void editingABookSavesEveryFieldAndTheViewShowsIt() {
        Activity context = Robolectric.setupActivity(Activity.class);
        Long id = saveDune(context);
        BookViewActivity view = Robolectric.buildActivity(BookViewActivity.class,
                new Intent(context, BookViewActivity.class).putExtra("book_id", id.longValue())).setup().get();
        view.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.item_edit));
        Intent editIntent = shadowOf(view).getNextStartedActivityForResult().intent;
        BookEditActivity edit = Robolectric.buildActivity(BookEditActivity.class, editIntent).setup().get();
        assertEquals("Dune", ((TextView) edit.findViewById(R.id.editTextTitle)).getText().toString());
        assertEquals("0441172717", ((TextView) edit.findViewById(R.id.editTextIsbn10)).getText().toString());

        type(edit, R.id.editTextTitle, "Dune Messiah");
        type(edit, R.id.editTextIsbn13, "9780441172719");
        // The row positions depend on the picker's list order. The checks below expect these picks
        // to add Emma's author and to set Emma's publisher and series, and the 0 picks to choose
        // the only collection, category and shelf.
        pick(edit, R.id.imageButtonAuthors, true, 1);
        pick(edit, R.id.imageButtonPublisher, false, 2);
        pick(edit, R.id.imageButtonSeries, false, 1);
        pick(edit, R.id.imageButtonCollections, true, 0);
        pick(edit, R.id.imageButtonCategories, true, 0);
        pick(edit, R.id.imageButtonShelves, true, 0);
        edit.findViewById(R.id.imageButtonPublishDateCalendar).performClick();
        TestLibrary.idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, so 9 is October, and the field shows 15/10/1969 in
        // day/month/year form.
        date.updateDate(1969, 9, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestLibrary.idle();
        assertEquals("15/10/1969", ((TextView) edit.findViewById(R.id.editTextPublishDate)).getText().toString());
        type(edit, R.id.editTextPageCount, "256");
        type(edit, R.id.editTextNotes, "Second book");
        ((android.widget.CheckBox) edit.findViewById(R.id.checkBoxRead)).setChecked(true);

        save(edit);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        BookDAO dao = new BookDAO(context);
        Book book = dao.findById(id);
        dao.close();
        assertEquals("Dune Messiah", book.getTitle());
        // The book's first author stays and the picked one is added, joined with a semicolon and a
        // space.
        assertEquals("Frank Herbert; Jane Austen", EntityUtils.joinNamePairs(book.getAuthors(), true));
        assertEquals("Murray", book.getPublisher().getCode());
        assertEquals("Classics", book.getSeries().getCode());
        assertEquals("Loved", EntityUtils.joinEntityNames(book.getCollections()));
        assertEquals("Romance", EntityUtils.joinEntityNames(book.getCategories()));
        assertEquals("Hall", EntityUtils.joinEntityNames(book.getShelves()));
        assertEquals("9780441172719", EntityUtils.getIsbn13Raw(book.getIdentifiers()));
        assertEquals(new GregorianCalendar(1969, 9, 15).getTime(), book.getPublishDate());
        assertEquals(Integer.valueOf(256), book.getPageCount());
        assertEquals("Second book", book.getPersonal().getNotes());
        assertTrue(book.getPersonal().getRead());

        // Handing RESULT_OK back to the view makes it show the new title. The assertion then
        // expects the view's own result code to be 2.
        shadowOf(view).receiveResult(editIntent, Activity.RESULT_OK, null);
        assertEquals("Dune Messiah", ((TextView) view.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals(2, shadowOf(view).getResultCode());
    }

    @Test
    public void aMissingTitleOrABadIsbnOrDateIsRefusedWithItsMessage() {
        Activity context = Robolectric.setupActivity(Activity.class);
        Long id = saveDune(context);
        BookEditActivity edit = Robolectric.buildActivity(BookEditActivity.class,
                new Intent(context, BookEditActivity.class).putExtra("book_id", id.longValue())).setup().get();

        // A title made only of a space counts as missing.
        type(edit, R.id.editTextTitle, " ");
        save(edit);
        assertEquals(context.getString(R.string.book_title_error_message), message());

        type(edit, R.id.editTextTitle, "Dune");
        // 0441172718 changes only the check digit of the book's ISBN-10, so it fails validation.
        // The message is formatted with the length 10.
        type(edit, R.id.editTextIsbn10, "0441172718");
        save(edit);
        assertEquals(context.getString(R.string.book_isbn_error_message, 10), message());
        // With both ISBNs now bad, the expected message is the one formatted for 13.
        type(edit, R.id.editTextIsbn13, "9780441172710");
        save(edit);
        assertEquals(context.getString(R.string.book_isbn_error_message, 13), message());

        type(edit, R.id.editTextIsbn10, "");
        type(edit, R.id.editTextIsbn13, "");
        // An ISO-style date is refused; the accepted form is day/month/year, as shown in the first
        // test.
        type(edit, R.id.editTextPublishDate, "1965-08-01");
        save(edit);
        assertEquals(context.getString(R.string.date_publish_error_message), message());

        type(edit, R.id.editTextPublishDate, "");
        // 31 February does not exist, so an end date that is well formed but impossible is refused
        // with the read-date message.
        type(edit, R.id.editTextEndDate, "31/02/2020");
        save(edit);
        assertEquals(context.getString(R.string.date_read_error_message), message());
        // After each of these refusals the editor stays open.
        assertFalse(edit.isFinishing());
    }

    private static String message() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aFoundBookIsAddedAsANewBook() {
        Activity context = Robolectric.setupActivity(Activity.class);
        Book found = new Book();
        found.setTitle("Neuromancer");
        found.setAuthors(EntityUtils.parseNamePairs("William Gibson", true, Author.class));
        BookEditActivity edit = Robolectric.buildActivity(BookEditActivity.class,
                new Intent(context, BookEditActivity.class).putExtra("bookResult", (android.os.Parcelable) found)).setup().get();
        assertEquals("William Gibson", ((TextView) edit.findViewById(R.id.editTextAuthors)).getText().toString());

        save(edit);

        BookDAO dao = new BookDAO(context);
        assertEquals(1, dao.count());
        Book book = dao.findById((Long) dao.findAllIds().get(0));
        dao.close();
        assertEquals("Neuromancer", book.getTitle());
        // parseNamePairs with true is expected to put the surname into the subtitle.
        assertEquals("Gibson", ((Author) book.getAuthors().get(0)).getSubtitle());
    }
}
