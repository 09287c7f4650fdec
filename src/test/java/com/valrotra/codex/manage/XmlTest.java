/*
 * Robolectric tests of XML export and import driven through their screens, run under a German
 * default locale. Setup saves a favourite book rated 4.5 and a plain one, runs the serializer and
 * makes an xml folder. export reaches the export screen from the main menu or from a given manage
 * intent, picks a date format, saves and answers the field picker. importFile uses the same date
 * format and an option to skip duplicates. The checks cover chosen fields, exporting one list, a
 * round trip, duplicate handling, and the two messages for a rejected file.
 */
package com.valrotra.codex.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.valrotra.codex.BooksListActivity;
import com.valrotra.codex.R;
import com.valrotra.codex.TestLibrary;
import com.valrotra.codex.adapter.FilterType;
import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Category;
import com.valrotra.codex.entity.Identifier;
import com.valrotra.codex.utils.EntityUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class XmlTest {

    /**
     * Captured when the test object is built, before setup changes it; Locale.setDefault is
     * JVM-wide, so restoreLocale must put this back or later tests would run in German.
     */
    private final Locale locale = Locale.getDefault();
    private Activity context;
    private File folder;

    @Before
    public void addBooks() {
        // A locale whose decimal separator is a comma.
        Locale.setDefault(Locale.GERMANY);
        context = Robolectric.setupActivity(Activity.class);
        Book hobbit = TestLibrary.book("The Hobbit", "John Tolkien", "Allen");
        // Month 8 is September, because GregorianCalendar months count from 0.
        hobbit.setPublishDate(new GregorianCalendar(1937, 8, 21).getTime());
        hobbit.setIdentifiers(new ArrayList<>(Arrays.asList(Identifier.createIsbn13("9780261102217"))));
        hobbit.setCategories(EntityUtils.parseEntities("Fantasy", Category.class));
        // Being the only favourite, this book is the only one in the FAVORITE list.
        hobbit.getPersonal().setFavorite(true);
        // Under the German locale a careless format would give 4,5; the export is checked for 4.5.
        hobbit.getPersonal().setRating(4.5);
        TestLibrary.save(context, hobbit);
        TestLibrary.save(context, TestLibrary.book("Dune", "Frank Herbert", "Chilton"));
        ManageSupport.runSerializer();
        folder = new File(Environment.getExternalStorageDirectory(), "xml");
        folder.mkdirs();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * A null manage intent means the main-menu path, which covers all books; otherwise the given
     * intent decides which books the manage screen hands on.
     */
    private File export(Intent manage, String name, String... fields) throws Exception {
        ExportXmlActivity export = manage == null ? ManageSupport.open(ExportXmlActivity.class, R.string.menu_export_xml)
                : ManageSupport.open(ExportXmlActivity.class, manage, R.string.menu_export_xml);
        File file = new File(folder, name);
        ((EditText) export.findViewById(R.id.editTextSelectFile)).setText(file.getPath());
        ((Spinner) export.findViewById(R.id.spinnerDateFormat)).setSelection(2);
        ManageSupport.menu(export, R.id.item_save);
        // Saving first opens the field picker; passing no labels ticks select all.
        ManageSupport.chooseFields(export, fields);
        assertEquals(context.getString(R.string.export_success), ManageSupport.awaitMessage());
        ManageSupport.confirm();
        return file;
    }

    private String importFile(File file, boolean ignoreDuplicates) throws Exception {
        ImportXmlActivity screen = ManageSupport.open(ImportXmlActivity.class, R.string.menu_import_xml);
        ((EditText) screen.findViewById(R.id.editTextSelectFile)).setText(file.getPath());
        ((Spinner) screen.findViewById(R.id.spinnerDateFormat)).setSelection(2);
        ((CheckBox) screen.findViewById(R.id.checkBoxIgnoreDuplicates)).setChecked(ignoreDuplicates);
        ManageSupport.menu(screen, R.id.item_save);
        String message = ManageSupport.awaitMessage();
        ManageSupport.confirm();
        return message;
    }

    @Test
    public void theChosenFieldsAreExportedForAllBooksOrOneList() throws Exception {
        String all = new String(Files.readAllBytes(export(null, "all.xml", "Title", "Publish date").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(all, all.contains("<books version=\"2\" itemsCount=\"2\">"));
        assertTrue(all, all.contains("<title>Dune</title>"));
        assertTrue(all, all.contains("<publishDate>09/21/1937</publishDate>"));
        // Authors were not chosen, so no authors element may appear.
        assertFalse(all, all.contains("<authors>"));

        BooksListActivity favourites = Robolectric.buildActivity(BooksListActivity.class,
                new Intent(context, BooksListActivity.class).putExtra("menuOptionFlag", FilterType.FAVORITE)).setup().get();
        // The manage item of the favourites list starts the manage screen; its recorded intent
        // carries the list on to the export.
        ManageSupport.menu(favourites, R.id.item_manage);
        String some = new String(Files.readAllBytes(
                export(shadowOf(favourites).getNextStartedActivity(), "favourites.xml").toPath()), StandardCharsets.UTF_8);
        // Only the favourite is exported, so the count is 1 and its rating keeps a point despite
        // the comma locale.
        assertTrue(some, some.contains("itemsCount=\"1\""));
        assertTrue(some, some.contains("<title>The Hobbit</title>"));
        assertTrue(some, some.contains("<rating>4.5</rating>"));
    }

    @Test
    public void anExportedFileComesBackIntoAnEmptyLibraryAndDuplicatesAreNotDoubled() throws Exception {
        File file = export(null, "round.xml");
        BookDAO dao = new BookDAO(context);
        // Only the Hobbit book is deleted; Dune stays, so the file's Dune entry is a duplicate.
        assertTrue(dao.delete(dao.findById((Long) dao.search("Hobbit").get(0))));
        dao.close();

        assertEquals(context.getString(R.string.import_success), importFile(file, true));
        dao = new BookDAO(context);
        // With duplicates skipped, the import adds only the Hobbit book: 1 + 1 = 2.
        assertEquals(2, dao.count());
        Book hobbit = dao.findById((Long) dao.search("Hobbit").get(0));
        dao.close();
        assertEquals("John Tolkien", EntityUtils.joinNamePairs(hobbit.getAuthors(), true));
        assertEquals("Allen", hobbit.getPublisher().getCode());
        assertEquals("Fantasy", EntityUtils.joinEntityNames(hobbit.getCategories()));
        assertEquals("9780261102217", EntityUtils.getIsbn13Raw(hobbit.getIdentifiers()));
        // The date must come back exactly, midnight included, since both dates use the same
        // default time zone.
        assertEquals(new GregorianCalendar(1937, 8, 21).getTime(), hobbit.getPublishDate());
        assertTrue(hobbit.getPersonal().getFavorite());
        assertEquals(4.5, hobbit.getPersonal().getRating(), 0.001);

        assertEquals(context.getString(R.string.import_success), importFile(file, false));
        dao = new BookDAO(context);
        // With skipping off, both entries are added again: 2 + 2 = 4.
        assertEquals(4, dao.count());
        dao.close();

        File other = new File(folder, "other.xml");
        // Well-formed XML that declares version 1 gives the format message, while plain text gives
        // the element message.
        Files.write(other.toPath(), Arrays.asList("<?xml version=\"1.0\"?>", "<books version=\"1\" itemsCount=\"1\"/>"),
                StandardCharsets.UTF_8);
        File notXml = new File(folder, "notes.xml");
        Files.write(notXml.toPath(), Arrays.asList("Dune, Emma"), StandardCharsets.UTF_8);
        assertEquals(context.getString(R.string.import_invalid_xml_file_format), importFile(other, false));
        assertEquals(context.getString(R.string.import_invalid_xml_element), importFile(notXml, false));
    }
}
