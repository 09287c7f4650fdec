/*
 * Imports books from a CSV file whose columns are mapped, in order, to book fields. doInBackground
 * reads the whole file into memory, may drop a header line, then builds a new Book for each line
 * by passing every non-blank value to fill and saves it. All saves share one transaction, which is
 * committed only after the last line, while any failure or cancel ends it without a commit and
 * returns a code. dateFormat and dateRegex are set at the start of each run and used by date while
 * fill runs.
 */
package com.valrotra.codex.manage.task;

import au.com.bytecode.opencsv.CSVReader;

import com.valrotra.common.StringUtils;
import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.entity.Author;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Category;
import com.valrotra.codex.entity.Collection;
import com.valrotra.codex.entity.Personal;
import com.valrotra.codex.entity.Publisher;
import com.valrotra.codex.entity.Series;
import com.valrotra.codex.entity.Shelf;
import com.valrotra.codex.exception.IsbnException;
import com.valrotra.codex.utils.EntityUtils;
import com.valrotra.codex.utils.IsbnParser;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Reads books from a CSV file whose columns are mapped to book fields, and saves them in one
 * transaction. Error codes: 1 the file cannot be opened, 2 it is not readable CSV, 3 it holds no
 * books, 4 a line has another number of values, 5 a value does not fit its field or a book is
 * not saved. A cancelled import is ended without saving any book.
 */
final class CsvImportTask extends CsvTask {

    /**
     * Set in doInBackground before any line is filled; it is not lenient, so a value such as month
     * 13 throws instead of rolling over.
     */
    private SimpleDateFormat dateFormat;

    /**
     * String.matches must match the whole value, so the regex has to describe the full date text.
     */
    private String dateRegex;

    CsvImportTask(CsvManager manager) {
        super(manager);
    }

    /**
     * Parameters: BookDAO, file path, first line is a header, ignore duplicates, separator, quote
     * character, date pattern, date regular expression, columns.
     */
    @Override
    protected Object doInBackground(Object... args) {
        BookDAO bookDao = (BookDAO) args[0];
        boolean ignoreDuplicates = (Boolean) args[3];
        dateFormat = new SimpleDateFormat((String) args[6]);
        dateFormat.setLenient(false);
        dateRegex = (String) args[7];
        String[] columns = (String[]) args[8];
        List<String[]> lines;
        try (CSVReader reader = new CSVReader(new FileReader((String) args[1]), (Character) args[4],
                (Character) args[5])) {
            // readAll keeps the whole file in memory before any book is built.
            lines = reader.readAll();
        } catch (FileNotFoundException e) {
            return 1;
        } catch (IOException e) {
            return 2;
        }
        // The header is removed only from a list that is not empty, so an empty file still ends
        // with 3.
        if ((Boolean) args[2] && !lines.isEmpty()) {
            lines.remove(0);
        }
        if (lines.isEmpty()) {
            return 3;
        }
        bookDao.beginTransaction();
        for (int i = 0; i < lines.size(); i++) {
            String[] line = lines.get(i);
            // A cancel and a line whose count of values differs from the columns both give 4.
            // Example: 9 columns and a line of 8 values gives 4.
            if (isCancelled() || line.length != columns.length) {
                bookDao.endTransaction();
                return 4;
            }
            Book book = new Book();
            try {
                for (int c = 0; c < columns.length; c++) {
                    // Blank values are skipped, so their fields stay unset, and the other values
                    // are trimmed before fill.
                    if (StringUtils.isNotBlank(line[c])) {
                        fill(book, columns[c], line[c].trim());
                    }
                }
            } catch (ParseException | IsbnException e) {
                bookDao.endTransaction();
                return 5;
            }
            // With ignoreDuplicates set, a true loadEntity skips the save; otherwise save must
            // succeed or the import ends with 5.
            if (!(ignoreDuplicates && bookDao.loadEntity(book)) && !bookDao.save(book, false)) {
                bookDao.endTransaction();
                return 5;
            }
            // Skipped lines are also counted, so progress reaches the full line count.
            publishProgress(i + 1, lines.size());
        }
        // Reached only when every line passed, so no partial import is committed.
        bookDao.commitTransaction();
        return CsvManager.RESULT_OK;
    }

    private Date date(String value) throws ParseException {
        // The regex is checked before parsing, and a mismatch throws the same ParseException that
        // gives code 5.
        if (!value.matches(dateRegex)) {
            throw new ParseException(value, 0);
        }
        return dateFormat.parse(value);
    }

    private static Integer integer(String value) throws ParseException {
        // A value parseInteger cannot read becomes a ParseException and so code 5, rather than a
        // null field.
        Integer number = EntityUtils.parseInteger(value);
        if (number == null) {
            throw new ParseException(value, 0);
        }
        return number;
    }

    private void fill(Book book, String column, String value) throws ParseException, IsbnException {
        // Personal is created only once a personal column has a non-blank value, so books without
        // such values keep a null Personal.
        if (column.startsWith("personal_") && book.getPersonal() == null) {
            book.setPersonal(new Personal());
        }
        Personal personal = book.getPersonal();
        switch (column) {
            case "book_title": book.setTitle(value); break;
            case "book_subtitle": book.setSubtitle(value); break;
            case "author_name": book.setAuthors(EntityUtils.parseNamePairs(value, true, Author.class)); break;
            case "publisher_name": book.setPublisher((Publisher) EntityUtils.parseEntity(value, Publisher.class)); break;
            case "identifier_type":
                // An IsbnException from the parser ends the import with 5; both ISBN forms that
                // the parser yields are stored.
                IsbnParser isbn = new IsbnParser(value);
                book.setIdentifiers(EntityUtils.buildIdentifiers(isbn.getIsbn13(), isbn.getIsbn10(), null));
                break;
            case "book_publish_date": book.setPublishDate(date(value)); break;
            case "book_description": book.setDescription(value); break;
            case "book_edition": book.setEdition(integer(value)); break;
            case "book_language": book.setLanguage(value); break;
            case "book_page_count": book.setPageCount(integer(value)); break;
            case "book_print_type": book.setPrintType(value); break;
            case "book_cover_url": book.setCoverUrl(value); break;
            case "series_name": book.setSeries((Series) EntityUtils.parseEntity(value, Series.class)); break;
            case "collection_name": book.setCollections(EntityUtils.parseEntities(value, Collection.class)); break;
            case "category_name": book.setCategories(EntityUtils.parseEntities(value, Category.class)); break;
            case "shelf_name": book.setShelves(EntityUtils.parseEntities(value, Shelf.class)); break;
            case "personal_notes": personal.setNotes(value); break;
            case "personal_favorite": personal.setFavorite(EntityUtils.parseBoolean(value)); break;
            case "personal_own_it": personal.setOwnIt(EntityUtils.parseBoolean(value)); break;
            case "personal_signed": personal.setSigned(EntityUtils.parseBoolean(value)); break;
            case "personal_read": personal.setRead(EntityUtils.parseBoolean(value)); break;
            case "personal_date_start": personal.setDateStart(date(value)); break;
            case "personal_date_end": personal.setDateEnd(date(value)); break;
            case "personal_times_read": personal.setTimesRead(integer(value)); break;
            case "personal_rating":
                Double rating = EntityUtils.parseDouble(value);
                // A rating that cannot be parsed fails the import like a bad integer does.
                if (rating == null) {
                    throw new ParseException(value, 0);
                }
                personal.setRating(rating);
                break;
            // Unknown column keys, "ignoreValue" among them, are ignored.
            default:
                break;
        }
    }
}
