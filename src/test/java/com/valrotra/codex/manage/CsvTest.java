/*
 * Tests CSV export and import of the library under Robolectric. Before each test two books are
 * saved, one with a publish date, favourite flag and rating, and an exports folder is made on
 * external storage. Screens are opened through ManageSupport. Each child screen (file chooser,
 * field selection, column mapping) is built from the intent its parent started for a result, and
 * its result is handed back with receiveResult. ManageSupport.awaitMessage waits for the message a
 * job shows at its end, and the written files and the database are checked afterwards.
 */
package com.valrotra.codex.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.valrotra.codex.BooksListActivity;
import com.valrotra.codex.R;
import com.valrotra.codex.TestLibrary;
import com.valrotra.codex.adapter.FilterType;
import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.utils.EntityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CsvTest {

    /**
     * Made again before each test; serves as the context for DAOs and strings.
     */
    private Activity context;
    /**
     * The folder under external storage where every test file is written or read.
     */
    private File folder;

    @Before
    public void addBooks() {
        context = Robolectric.setupActivity(Activity.class);
        Book hobbit = TestLibrary.book("The Hobbit", "John Tolkien", "Allen");
        // GregorianCalendar months count from zero, so month 8 is September: 21 September 1937,
        // exported later as 21/09/1937.
        hobbit.setPublishDate(new GregorianCalendar(1937, 8, 21).getTime());
        hobbit.getPersonal().setFavorite(true);
        hobbit.getPersonal().setRating(4.5);
        TestLibrary.save(context, hobbit);
        TestLibrary.save(context, TestLibrary.book("Dune", "Frank Herbert; Brian Herbert", "Chilton"));
        ManageSupport.runSerializer();
        folder = new File(Environment.getExternalStorageDirectory(), "exports");
        folder.mkdirs();
    }

    /**
     * Lines come without their line ends, so rows are compared as exact text.
     */
    private static List<String> lines(File file) throws Exception {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void theFileChooserBrowsesFoldersAndTakesATypedName() throws Exception {
        // The listing inside exports later shows old.csv but not notes.txt, so the chooser lists
        // only .csv files.
        assertTrue(new File(folder, "old.csv").createNewFile());
        assertTrue(new File(folder, "notes.txt").createNewFile());
        ExportCsvActivity export = ManageSupport.open(ExportCsvActivity.class, R.string.menu_export_csv);
        export.findViewById(R.id.imageButtonSelectFile).performClick();
        Intent request = shadowOf(export).getNextStartedActivityForResult().intent;
        ChooseFileActivity chooser = Robolectric.buildActivity(ChooseFileActivity.class, request).setup().get();
        List<String> names = TestLibrary.texts(chooser.getListView(), R.id.textViewTitle);
        // The start listing holds an exports entry, and tapping it enters that folder.
        int exports = names.indexOf("exports");
        chooser.getListView().performItemClick(null, exports, exports);
        // Inside a folder the list starts with entries for the root and the parent, then the
        // matching files.
        assertEquals(Arrays.asList("/", "../", "old.csv"), TestLibrary.texts(chooser.getListView(), R.id.textViewTitle));
        // A start folder that is gone, with its parent, shows only the ways up.
        ChooseFileActivity gone = Robolectric.buildActivity(ChooseFileActivity.class,
                new Intent(request).putExtra("start_path", new File(folder, "gone/deeper").getPath())).setup().get();
        assertEquals(Arrays.asList("/", "../"), TestLibrary.texts(gone.getListView(), R.id.textViewTitle));

        // The new-file menu shows a name field; save is then sent straight through the action mode
        // callback, with the menu item wrapped as that callback expects.
        ManageSupport.menu(chooser, R.id.item_new);
        chooser.fileNameField.setText("books");
        new ChooseFileActionCallback(chooser).onActionItemClicked(null, new MenuItemWrapper(new RoboMenuItem(R.id.item_save)));
        shadowOf(export).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The typed name gets the .csv extension and the chosen folder's path: "books" becomes
        // exports/books.csv in the export screen's field.
        assertEquals(new File(folder, "books.csv").getPath(),
                ((EditText) export.findViewById(R.id.editTextFileName)).getText().toString());
    }

    /**
     * Runs one export, either from the manage screen or from a list's manage intent. It fills in
     * the path, separator position, date format position 1 and header flag, then saves and picks
     * the named fields. It waits for the success message and confirms it, after which the screen
     * ends with RESULT_OK.
     */
    private File export(Intent manage, String name, boolean header, int separator, String... fields) throws Exception {
        ExportCsvActivity export = manage == null ? ManageSupport.open(ExportCsvActivity.class, R.string.menu_export_csv)
                : ManageSupport.open(ExportCsvActivity.class, manage, R.string.menu_export_csv);
        File file = new File(folder, name);
        ((EditText) export.findViewById(R.id.editTextFileName)).setText(file.getPath());
        ((Spinner) export.findViewById(R.id.spinnerValuesSeparator)).setSelection(separator);
        ((Spinner) export.findViewById(R.id.spinnerDateFormat)).setSelection(1);
        ((CheckBox) export.findViewById(R.id.checkBoxFirstLine)).setChecked(header);
        ManageSupport.menu(export, R.id.item_save);
        ManageSupport.chooseFields(export, fields);
        assertEquals(context.getString(R.string.export_success), ManageSupport.awaitMessage());
        ManageSupport.confirm();
        assertEquals(Activity.RESULT_OK, shadowOf(export).getResultCode());
        return file;
    }

    @Test
    public void booksAreExportedWithTheChosenFieldsAndOptions() throws Exception {
        // Separator position 1 writes semicolons, and the header names columns by database field.
        // A book without a date leaves that field empty and unquoted, and unset flags export as
        // false and 0.0.
        File all = export(null, "all.csv", true, 1, "Title", "Authors", "Publish date", "Favourite", "Rating");
        assertEquals(Arrays.asList(
                "\"book_title\";\"author_name\";\"book_publish_date\";\"personal_favorite\";\"personal_rating\"",
                "\"Dune\";\"Frank Herbert; Brian Herbert\";;\"false\";\"0.0\"",
                "\"The Hobbit\";\"John Tolkien\";\"21/09/1937\";\"true\";\"4.5\""), lines(all));

        // The books of one list only: the favourites, from their list's manage menu.
        BooksListActivity favourites = Robolectric.buildActivity(BooksListActivity.class,
                new Intent(context, BooksListActivity.class).putExtra("menuOptionFlag", FilterType.FAVORITE)).setup().get();
        ManageSupport.menu(favourites, R.id.item_manage);
        // With no fields named, separator position 0 writes commas and no header; only the
        // favourite book is exported, with an empty second column before its authors.
        File some = export(shadowOf(favourites).getNextStartedActivity(), "favourites.csv", false, 0);
        assertEquals(1, lines(some).size());
        assertTrue(lines(some).get(0).startsWith("\"The Hobbit\",,\"John Tolkien\",\"Allen\","));
    }

    /**
     * Uses separator position 1 (semicolons) and date format position 1. A refused file stops at a
     * message; otherwise saving starts the column mapping screen for a result.
     */
    private ImportCsvActivity startImport(File file, boolean firstLine, boolean ignoreDuplicates) {
        ImportCsvActivity screen = ManageSupport.open(ImportCsvActivity.class, R.string.menu_import_csv);
        ((EditText) screen.findViewById(R.id.editTextFileName)).setText(file.getPath());
        ((Spinner) screen.findViewById(R.id.spinnerValuesSeparator)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.spinnerDateFormat)).setSelection(1);
        ((CheckBox) screen.findViewById(R.id.checkBoxFirstLine)).setChecked(firstLine);
        ((CheckBox) screen.findViewById(R.id.checkBoxIgnoreDuplicates)).setChecked(ignoreDuplicates);
        ManageSupport.menu(screen, R.id.item_save);
        return screen;
    }

    /**
     * Maps the columns in SelectCsvFieldsActivity to the fields at the given list positions.
     */
    private static void mapColumns(Activity screen, int... fields) {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        SelectCsvFieldsActivity select = Robolectric.buildActivity(SelectCsvFieldsActivity.class, request).setup().get();
        android.widget.LinearLayout layout = (android.widget.LinearLayout) select.findViewById(R.id.linearLayoutFields);
        for (int i = 0; i < fields.length; i++) {
            // The layout alternates a label and a spinner for each CSV column, so column i's
            // spinner is child 2i+1.
            Spinner spinner = (Spinner) layout.getChildAt(2 * i + 1);
            spinner.setSelection(fields[i]);
            // The listener is called directly so the screen records the choice at once, without
            // waiting on the view's own callback.
            spinner.getOnItemSelectedListener().onItemSelected(spinner, null, fields[i], fields[i]);
        }
        ManageSupport.menu(select, R.id.item_save);
        // The import continues only once the mapping result is handed back.
        shadowOf(screen).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    @Test
    public void anExportedFileIsImportedBackAndDuplicatesAreSkippedWhenAsked() throws Exception {
        // An empty file is reported, and the screen stays for another name.
        File empty = new File(folder, "empty.csv");
        // An empty file cannot be imported: a message is shown and the screen stays for another
        // name.
        assertTrue(empty.createNewFile());
        ImportCsvActivity blank = startImport(empty, true, true);
        assertEquals(context.getString(R.string.import_cannot_import_csv_file), ManageSupport.awaitMessage());
        assertFalse(blank.isFinishing());

        File file = export(null, "round.csv", true, 1, "Title", "Authors", "Publish date", "Favourite", "Rating");
        // The export is overwritten with a new book and a title already present; the import still
        // succeeds with "yes" as a favourite value and with an empty date and rating.
        Files.write(file.toPath(), Arrays.asList("\"book_title\";\"author_name\";\"book_publish_date\";\"personal_favorite\";\"personal_rating\"",
                "\"Emma\";\"Jane Austen\";\"23/12/1815\";\"yes\";\"3.5\"", "\"Dune\";\"Frank Herbert\";\"\";\"false\";\"\""),
                StandardCharsets.UTF_8);

        ImportCsvActivity screen = startImport(file, true, true);
        // Positions follow the file's column order; 1, 3 and 6 are title, authors and publish
        // date, as the shorter mappings below also show.
        mapColumns(screen, 1, 3, 6, 18, 25);
        assertEquals(context.getString(R.string.import_success), ManageSupport.awaitMessage());

        BookDAO dao = new BookDAO(context);
        // With duplicates ignored, only the new book is added (2 + 1 = 3); its date reads as 23
        // December 1815, month 11 counting from zero.
        assertEquals(3, dao.count());
        Long emma = (Long) dao.search("Emma").get(0);
        Book book = dao.findById(emma);
        assertEquals("Jane Austen", EntityUtils.joinNamePairs(book.getAuthors(), true));
        assertEquals(new GregorianCalendar(1815, 11, 23).getTime(), book.getPublishDate());
        assertEquals(3.5, book.getPersonal().getRating(), 0.001);
        dao.close();

        // Importing again without ignoring duplicates adds both rows: 3 + 2 = 5.
        mapColumns(startImport(file, true, false), 1, 3, 6, 18, 25);
        ManageSupport.awaitMessage();
        dao = new BookDAO(context);
        assertEquals(5, dao.count());
        dao.close();
    }

    @Test
    public void aMissingFileABrokenLineOrABadValueIsRefusedWithItsMessage() throws Exception {
        // A missing path is refused before any column mapping.
        startImport(new File(folder, "missing.csv"), false, false);
        assertEquals(context.getString(R.string.import_invalid_file_name), ManageSupport.awaitMessage());
        ManageSupport.confirm();

        File broken = new File(folder, "broken.csv");
        Files.write(broken.toPath(), Arrays.asList("Emma;Jane Austen", "Persuasion;Jane Austen;1817"), StandardCharsets.UTF_8);
        // The second line has three values where the first has two, so the file is refused as
        // having a broken line.
        mapColumns(startImport(broken, false, false), 1, 3);
        assertEquals(context.getString(R.string.import_invalid_csv_line), ManageSupport.awaitMessage());
        ManageSupport.confirm();

        File badDate = new File(folder, "date.csv");
        Files.write(badDate.toPath(), Arrays.asList("Emma;1815-12-23"), StandardCharsets.UTF_8);
        // 1815-12-23 does not fit the day/month/year format, so the entry is refused.
        mapColumns(startImport(badDate, false, false), 1, 6);
        assertEquals(context.getString(R.string.import_invalid_csv_entry_in_book), ManageSupport.awaitMessage());

        BookDAO dao = new BookDAO(context);
        // Still only the two books from addBooks: even the valid first line of the broken file was
        // not kept.
        assertEquals(2, dao.count());
        dao.close();
    }

    @Test
    public void unTickingOneFieldAfterAllFieldsUnTicksOnlyThatFieldAndAllFields() {
        ExportCsvActivity export = ManageSupport.open(ExportCsvActivity.class, R.string.menu_export_csv);
        ((EditText) export.findViewById(R.id.editTextFileName)).setText(new File(folder, "books.csv").getPath());
        ManageSupport.menu(export, R.id.item_save);
        ActivityController<SelectBookFieldsActivity> controller = Robolectric.buildActivity(
                SelectBookFieldsActivity.class, shadowOf(export).getNextStartedActivityForResult().intent).setup();
        SelectBookFieldsActivity fields = controller.get();
        // Ticking select-all ticks every field; unticking the first field then clears select-all
        // and no other box.
        CheckBox all = (CheckBox) fields.findViewById(R.id.checkBoxSelectAll);
        all.performClick();
        android.widget.LinearLayout boxes = (android.widget.LinearLayout) fields.findViewById(R.id.linearLayoutCheckboxes);
        ((CheckBox) boxes.getChildAt(0)).performClick();

        assertFalse(all.isChecked());
        // Turned round, the screen keeps its ticks.
        fields = controller.recreate().get();
        boxes = (android.widget.LinearLayout) fields.findViewById(R.id.linearLayoutCheckboxes);
        assertFalse(((CheckBox) boxes.getChildAt(0)).isChecked());
        ManageSupport.menu(fields, R.id.item_save);
        // An unticked field's column is sent as ignoreValue; every ticked one carries a real
        // column name.
        String[] columns = shadowOf(fields).getResultIntent().getStringArrayExtra("selectedColumns");
        assertEquals("ignoreValue", columns[0]);
        for (int i = 1; i < boxes.getChildCount(); i++) {
            assertTrue(((CheckBox) boxes.getChildAt(i)).isChecked());
            assertFalse("ignoreValue".equals(columns[i]));
        }
    }

    @Test
    public void cancellingTheProgressStopsTheJobAndLeavesTheLibraryAsItWas() throws Exception {
        // Ten thousand two-column lines make the import run long enough to be cancelled partway.
        List<String> books = new java.util.ArrayList<>();
        for (int i = 0; i < 10000; i++) {
            books.add("Book " + i + ";Author " + i);
        }
        File file = new File(folder, "many.csv");
        Files.write(file.toPath(), books, StandardCharsets.UTF_8);
        ImportCsvActivity screen = startImport(file, false, false);
        List<Runnable> background = new java.util.ArrayList<>();
        // Background tasks are captured instead of run, so the import can run on its own thread
        // while this thread drives the main looper.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        mapColumns(screen, 1, 3);
        TestLibrary.idle();
        // The captured task is the import; on a real thread it posts its progress to the main
        // looper.
        Thread worker = new Thread(background.remove(0));
        worker.start();
        // Cancels as soon as the first book is saved and its progress is posted.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            // Busy-waits until the worker has posted something to the main looper.
            Thread.yield();
        }
        TestLibrary.idle();
        // Cancelled through the progress dialog's cancel listener; the worker then ends, and the
        // idle runs what it posted.
        screen.getProgressDialog().getCancelListener().onCancel(null);
        worker.join();
        TestLibrary.idle();

        // The screen stays, no result dialog is left showing, and only the two original books
        // remain, so the books saved before the cancel were undone.
        assertFalse(screen.isFinishing());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || shown instanceof ProgressDialog || !shown.isShowing());
        BookDAO dao = new BookDAO(context);
        assertEquals(2, dao.count());
        dao.close();
        BooksListActivity all = Robolectric.buildActivity(BooksListActivity.class, new Intent(context,
                BooksListActivity.class).putExtra("menuOptionFlag", FilterType.NONE)).setup().get();
        // The full book list shows the same from the screen: the two original titles in title
        // order.
        assertEquals(Arrays.asList("Dune", "The Hobbit"), TestLibrary.texts(all.getListView(), R.id.textViewTitle));
    }
}
