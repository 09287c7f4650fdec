/*
 * Exports the books that a list query selects to a CSV file, on a background thread.
 * doInBackground reads its positional arguments, drops "ignoreValue" columns and may write the
 * column keys as a header. It then asks CsvOptions.queryBookIds for ids and loads each book by id,
 * and cell turns each column of the book into one value of the line. Progress is published after
 * each id, and the loop stops early once the task is cancelled. An IOException ends the run with 1
 * and anything else with RESULT_OK; CsvTask hands either code to the manager.
 */
package com.valrotra.codex.manage.task;

import au.com.bytecode.opencsv.CSVWriter;

import com.valrotra.codex.adapter.FilterType;
import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.NamedEntity;
import com.valrotra.codex.entity.Personal;
import com.valrotra.codex.utils.CsvOptions;
import com.valrotra.codex.utils.EntityUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Writes the books of a list to a CSV file, one line a book with the chosen columns.
 */
final class CsvExportTask extends CsvTask {

    CsvExportTask(CsvManager manager) {
        super(manager);
    }

    /**
     * Parameters: BookDAO, file path, header line, separator, quote character, date pattern,
     * columns, then the list: DAO class, entity, filter, search text.
     */
    @Override
    protected Object doInBackground(Object... args) {
        BookDAO bookDao = (BookDAO) args[0];
        SimpleDateFormat dates = new SimpleDateFormat((String) args[5]);
        List<String> columns = new ArrayList<>();
        // Removing "ignoreValue" keeps the header and every line the same width. Example:
        // {"book_title", "ignoreValue", "author_name"} gives two columns.
        for (String column : (String[]) args[6]) {
            if (!"ignoreValue".equals(column)) {
                columns.add(column);
            }
        }
        try (CSVWriter writer = new CSVWriter(new FileWriter((String) args[1]), (Character) args[3],
                (Character) args[4])) {
            if ((Boolean) args[2]) {
                // The header holds the column keys themselves, not readable labels.
                writer.writeNext(columns.toArray(new String[columns.size()]));
            }
            List<Long> ids = CsvOptions.queryBookIds(bookDao.getDatabase(), bookDao, (Class) args[7],
                    (NamedEntity) args[8], (FilterType) args[9], (String) args[10]);
            // On cancel the loop just stops, so the lines already written stay in the file and the
            // writer is still closed by the try-with-resources.
            for (int i = 0; i < ids.size() && !isCancelled(); i++) {
                Book book = bookDao.findById(ids.get(i));
                // An id whose book is not found writes no line but still counts towards progress.
                if (book != null) {
                    String[] line = new String[columns.size()];
                    for (int c = 0; c < line.length; c++) {
                        line[c] = cell(book, columns.get(c), dates);
                    }
                    writer.writeNext(line);
                }
                // Example: with 5 ids, the third pass publishes (3, 5), which CsvManager.progress
                // turns into 60.
                publishProgress(i + 1, ids.size());
            }
        } catch (IOException e) {
            // Any IOException inside the try gives 1, including one from opening the file.
            return 1;
        }
        return CsvManager.RESULT_OK;
    }

    private static String date(SimpleDateFormat format, Date date) {
        // A null date stays null instead of reaching format.
        return date == null ? null : format.format(date);
    }

    private static String cell(Book book, String column, SimpleDateFormat dates) {
        // A book without Personal reads the personal columns from a fresh Personal, so those cases
        // need no null check.
        Personal personal = book.getPersonal() != null ? book.getPersonal() : new Personal();
        switch (column) {
            case "book_title": return book.getTitle();
            case "book_subtitle": return book.getSubtitle();
            case "author_name": return EntityUtils.joinNamePairs(book.getAuthors(), true);
            case "publisher_name": return EntityUtils.entityToString(book.getPublisher());
            case "identifier_type":
                // ISBN-13 comes first, and ISBN-10 is used only when there is no ISBN-13.
                String isbn = EntityUtils.getIsbn13Raw(book.getIdentifiers());
                return isbn != null ? isbn : EntityUtils.getIsbn10Raw(book.getIdentifiers());
            case "book_publish_date": return date(dates, book.getPublishDate());
            case "book_description": return book.getDescription();
            case "book_edition": return EntityUtils.integerToString(book.getEdition());
            case "book_language": return book.getLanguage();
            case "book_page_count": return EntityUtils.integerToString(book.getPageCount());
            case "book_print_type": return book.getPrintType();
            case "book_cover_url": return book.getCoverUrl();
            case "series_name": return EntityUtils.entityToString(book.getSeries());
            case "collection_name": return EntityUtils.joinEntityNames(book.getCollections());
            case "category_name": return EntityUtils.joinEntityNames(book.getCategories());
            case "shelf_name": return EntityUtils.joinEntityNames(book.getShelves());
            case "personal_notes": return personal.getNotes();
            case "personal_favorite": return EntityUtils.booleanToString(personal.getFavorite());
            case "personal_own_it": return EntityUtils.booleanToString(personal.getOwnIt());
            case "personal_signed": return EntityUtils.booleanToString(personal.getSigned());
            case "personal_read": return EntityUtils.booleanToString(personal.getRead());
            case "personal_date_start": return date(dates, personal.getDateStart());
            case "personal_date_end": return date(dates, personal.getDateEnd());
            case "personal_times_read": return EntityUtils.integerToString(personal.getTimesRead());
            case "personal_rating": return personal.getRating() == null ? null : String.valueOf(personal.getRating());
            // Unknown column keys give null.
            default: return null;
        }
    }
}
