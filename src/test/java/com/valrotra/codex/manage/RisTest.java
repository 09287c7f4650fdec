/*
 * Robolectric tests of RIS export and import driven through their screens. Setup runs the
 * serializer service and makes a ris folder in external storage; addBooks saves two books; export
 * fills in the export screen, saves and waits for the success message; importFile fills in the
 * import screen with its two skip options and returns the message after confirming it. The checks
 * cover the exact exported lines, breaking lines at 70 characters, a round trip into an emptied
 * library, skipping non-books and duplicates, and refusing a record without an end or a missing
 * file.
 */
package com.valrotra.codex.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valrotra.codex.R;
import com.valrotra.codex.TestLibrary;
import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Category;
import com.valrotra.codex.entity.Identifier;
import com.valrotra.codex.utils.EntityUtils;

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
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RisTest {

    private Activity context;
    private File folder;

    @Before
    public void start() {
        context = Robolectric.setupActivity(Activity.class);
        // Must run before a screen binds the serializer, or the export and import jobs never
        // start.
        ManageSupport.runSerializer();
        folder = new File(Environment.getExternalStorageDirectory(), "ris");
        // Export targets and hand-written import files both live in this folder, so it must exist
        // before any test writes to it.
        folder.mkdirs();
    }

    private void addBooks() {
        Book hobbit = TestLibrary.book("The Hobbit", "John Tolkien; Christopher Tolkien", "Allen");
        // GregorianCalendar months count from 0, so 8 is September and the exported PY line reads
        // 1937/09/21/.
        hobbit.setPublishDate(new GregorianCalendar(1937, 8, 21).getTime());
        hobbit.setPrintType("BOOK");
        hobbit.setIdentifiers(new ArrayList<>(Arrays.asList(Identifier.createIsbn13("9780261102217"))));
        // The two names split on the semicolon into two categories, which come out as two KW
        // lines.
        hobbit.setCategories(EntityUtils.parseEntities("Fantasy; Classics", Category.class));
        hobbit.setDescription("In a hole in the ground there lived a hobbit, not a nasty dirty wet hole filled with worms.");
        TestLibrary.save(context, hobbit);
        // This book has only title, author and publisher, so its record holds just TY, TI, PB, AU
        // and ER.
        TestLibrary.save(context, TestLibrary.book("Dune", "Frank Herbert", "Chilton"));
    }

    /**
     * Unlike importFile, this leaves the success dialog open.
     */
    private File export(String name, boolean breakLines) throws Exception {
        ExportRisActivity export = ManageSupport.open(ExportRisActivity.class, R.string.menu_export_ris);
        File file = new File(folder, name);
        ((EditText) export.findViewById(R.id.editTextSelectFile)).setText(file.getPath());
        ((CheckBox) export.findViewById(R.id.checkBoxBreakLongLines)).setChecked(breakLines);
        ManageSupport.menu(export, R.id.item_save);
        assertEquals(context.getString(R.string.export_success), ManageSupport.awaitMessage());
        return file;
    }

    private String importFile(File file, boolean ignoreNonBooks, boolean ignoreDuplicates) throws Exception {
        ImportRisActivity screen = ManageSupport.open(ImportRisActivity.class, R.string.menu_import_ris);
        ((EditText) screen.findViewById(R.id.editTextSelectFile)).setText(file.getPath());
        ((CheckBox) screen.findViewById(R.id.checkBoxIgnoreNonBooks)).setChecked(ignoreNonBooks);
        ((CheckBox) screen.findViewById(R.id.checkBoxIgnoreDuplicates)).setChecked(ignoreDuplicates);
        ManageSupport.menu(screen, R.id.item_save);
        String message = ManageSupport.awaitMessage();
        // Confirming closes the dialog before the next import opens its own screen, so the message
        // read next comes from that screen.
        ManageSupport.confirm();
        return message;
    }

    @Test
    public void booksAreExportedOneRecordEachWithOrWithoutLongLines() throws Exception {
        addBooks();
        List<String> lines = Files.readAllLines(export("books.ris", false).toPath(), StandardCharsets.UTF_8);
        // The book saved second is written first. Fields follow the order TY, TI, AB, PB, PY, SN,
        // AU, KW, ER; each author gets its own AU line in the form surname, given name; a blank
        // line follows every ER.
        assertEquals(Arrays.asList("TY  - BOOK", "TI  - Dune", "PB  - Chilton", "AU  - Herbert, Frank", "ER  - ", "",
                "TY  - BOOK", "TI  - The Hobbit",
                "AB  - In a hole in the ground there lived a hobbit, not a nasty dirty wet hole filled with worms.",
                "PB  - Allen", "PY  - 1937/09/21/", "SN  - 9780261102217", "AU  - Tolkien, John",
                "AU  - Tolkien, Christopher", "KW  - Fantasy", "KW  - Classics", "ER  - ", ""), lines);

        lines = Files.readAllLines(export("broken.ris", true).toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            // With breaking on, every line is at most 70 characters long.
            assertTrue(line, line.length() <= 70);
        }
        // Index 8 is the AB line: six lines for the first record, then TY and TI of the second.
        // The AB line is 97 characters, 6 for the tag and 91 for the text, so it splits into 70
        // and 27, and the two parts join back with nothing added or lost.
        assertEquals(70, lines.get(8).length());
        assertEquals("AB  - In a hole in the ground there lived a hobbit, not a nasty dirty wet hole filled with worms.",
                lines.get(8) + lines.get(9));
    }

    @Test
    public void anExportedFileImportedIntoAnEmptyLibraryGivesTheSameBooks() throws Exception {
        addBooks();
        File file = export("round.ris", true);
        BookDAO dao = new BookDAO(context);
        // Deleting every book leaves an empty library, so the import alone decides the count.
        for (Object id : dao.findAllIds()) {
            assertTrue(dao.delete(dao.findById((Long) id)));
        }
        dao.close();

        assertEquals(context.getString(R.string.import_success), importFile(file, false, false));

        dao = new BookDAO(context);
        assertEquals(2, dao.count());
        // search returns ids; the first hit for the word is taken.
        Book hobbit = dao.findById((Long) dao.search("Hobbit").get(0));
        dao.close();
        // The two AU lines join back into the original author string in the original order.
        assertEquals("John Tolkien; Christopher Tolkien", EntityUtils.joinNamePairs(hobbit.getAuthors(), true));
        assertEquals("Allen", hobbit.getPublisher().getCode());
        assertEquals("Fantasy; Classics", EntityUtils.joinEntityNames(hobbit.getCategories()));
        assertEquals("9780261102217", EntityUtils.getIsbn13Raw(hobbit.getIdentifiers()));
        assertTrue(hobbit.getDescription().endsWith("filled with worms."));
        Calendar published = Calendar.getInstance();
        // The date survives the PY line with year, month and day intact.
        published.setTime(hobbit.getPublishDate());
        assertEquals(1937, published.get(Calendar.YEAR));
        assertEquals(Calendar.SEPTEMBER, published.get(Calendar.MONTH));
        assertEquals(21, published.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void importSkipsNonBooksAndDuplicatesWhenAskedAndRefusesABrokenFile() throws Exception {
        // Saved first so that the Dune record in the file counts as a duplicate.
        TestLibrary.save(context, TestLibrary.book("Dune", "Frank Herbert", "Chilton"));
        File file = new File(folder, "mixed.ris");
        // The file begins with a byte order mark and holds three records: a JOUR record, a BOOK
        // that duplicates the saved book, and an EBOOK that uses A1 for the author, Y1 for the
        // year and a CY line. Two of the ER lines lack the trailing space.
        Files.write(file.toPath(), Arrays.asList("\uFEFFTY  - JOUR", "TI  - On hobbits", "AU  - Smith, Ann", "ER  -", "",
                "TY  - BOOK", "TI  - Dune", "ER  -", "TY  - EBOOK", "TI  - Emma", "A1  - Austen, Jane", "Y1  - 1815///",
                "CY  - London", "ER  - "), StandardCharsets.UTF_8);

        assertEquals(context.getString(R.string.import_success), importFile(file, true, true));
        BookDAO dao = new BookDAO(context);
        // With both options on, only the EBOOK is added, so 1 + 1 = 2: the JOUR record counts as a
        // non-book and the Dune record as a duplicate.
        assertEquals(2, dao.count());
        Book emma = dao.findById((Long) dao.search("Emma").get(0));
        assertEquals("Jane Austen", EntityUtils.joinNamePairs(emma.getAuthors(), true));
        // CY has no field of its own here and lands in the personal notes as a labelled line.
        assertEquals("Place published - London\n", emma.getPersonal().getNotes());
        dao.close();

        assertEquals(context.getString(R.string.import_success), importFile(file, false, false));
        dao = new BookDAO(context);
        // With both options off, all three records are added: 2 + 3 = 5.
        assertEquals(5, dao.count());
        dao.close();

        File broken = new File(folder, "broken.ris");
        Files.write(broken.toPath(), Arrays.asList("TY  - BOOK", "TI  - Persuasion"), StandardCharsets.UTF_8);
        // A record with no ER line gives the invalid RIS message; a path to no file gives the
        // invalid file name message instead.
        assertEquals(context.getString(R.string.import_invalid_ris_file), importFile(broken, false, false));
        assertEquals(context.getString(R.string.import_invalid_file_name),
                importFile(new File(folder, "missing.ris"), false, false));
    }
}
