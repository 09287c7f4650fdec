/*
 * Exports a filtered set of books to an RIS file on a background thread and reports progress and
 * the outcome to an ExportCallback. doInBackground hands its seven positional parameters to
 * exportBooks. exportBooks opens the writer, queries the matching book ids, turns each book it
 * finds into an RIS record and writes it, publishing progress after each write. The writer is kept
 * in a field so that a write failure, normal completion or cancellation can each close it through
 * closeWriter. onPostExecute turns the Integer result into either onComplete or onError with the
 * failure code.
 */
package com.valrotra.codex.manage.task;

import android.os.AsyncTask;

import com.valrotra.ris.RisAuthor;
import com.valrotra.ris.RisDate;
import com.valrotra.ris.RisException;
import com.valrotra.ris.RisField;
import com.valrotra.ris.RisRecord;
import com.valrotra.ris.RisTag;
import com.valrotra.ris.RisType;
import com.valrotra.ris.RisWriter;
import com.valrotra.common.StringUtils;
import com.valrotra.codex.adapter.FilterType;
import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.entity.Author;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Category;
import com.valrotra.codex.entity.Identifier;
import com.valrotra.codex.entity.NamedEntity;
import com.valrotra.codex.utils.CsvOptions;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

final class BookExportTask extends AsyncTask {
    
    /**
     * Receives progress percentages, completion and error codes through the AsyncTask UI-thread
     * hooks at the end of this class.
     */
    final ExportCallback callback;
    
    private BookDAO bookDao;
    private Class entityClass;
    private Boolean append;
    private FilterType filterMode;
    private NamedEntity entity;
    private String filePath;
    private String query;
    private RisWriter writer;

    BookExportTask(ExportCallback callback) {
        super();
        // These defaults hold only until exportBooks overwrites every field from the execute
        // parameters.
        this.append = Boolean.FALSE;
        this.filterMode = FilterType.NONE;
        this.callback = callback;
    }

    /**
     * The author's title is the first name and the subtitle the last name; returns null if the
     * RIS author rejects a value.
     */
    private static RisAuthor toRisAuthor(Author author) {

        RisAuthor ris = null;

        try {
            ris = new RisAuthor();
            ris.setTag(RisTag.AUTHOR);
            ris.setLastName(author.getSubtitle());
            ris.setFirstName(author.getTitle());
        }
        catch (RisException e) {
            /* ignore */
        }

        return ris;
    }

    private static RisDate toRisDate(Calendar calendar) {

        RisDate ris = null;

        try {
            ris = new RisDate();
            ris.setTag(RisTag.YEAR);
            ris.setYear(calendar.get(Calendar.YEAR));
            // Calendar months are zero-based, so a March date (MONTH 2) is written as month 3.
            ris.setMonth((calendar.get(Calendar.MONTH) + 1));
            ris.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        }
        catch (RisException e) {
            /* ignore */
        }

        return ris;
    }

    private static RisRecord toRisRecord(Book book) {

        RisType type;

        try {
            // The stored print type is normalized before lookup, and any code that fromCode
            // rejects falls back to a plain book record.
            type = RisType.fromCode(StringUtils.normalize(book.getPrintType()));
        } catch (IllegalArgumentException e) {
            // Bad print type passed.
            type = RisType.BOOK;
        }

        return new RisRecord(type);

    }

    private static RisWriter openWriter(String path, boolean append) {
        RisWriter writer = null;
        // With an empty path no file is opened, so the caller gets null and reports OPEN_FAILED.
        if (StringUtils.isNotEmpty(path)) {
            // Open the given file for output; return null on IOException
            try {
                writer = new RisWriter(new FileWriter(path), append);
            } catch (IOException e) {
                //  IOException on open; return null
            }
        }
        return writer;
    }

    private Integer exportBooks(Object... objs) {

        // The parameters must arrive in exactly this order: DAO, path, append flag, entity class,
        // entity, filter mode, query. A wrong type at any position fails with ClassCastException.
        bookDao = (BookDAO)objs[0];
        filePath = (String)objs[1];
        append = (Boolean)objs[2];
        entityClass = (Class)objs[3];
        entity = (NamedEntity)objs[4];
        filterMode = (FilterType)objs[5];
        query = (String)objs[6];

        List<Long> ids;
        Book book;
        RisAuthor risAuthor;

        writer = openWriter(filePath, append);

        if (writer != null) {

            // Only ids matching the entity, filter mode and query are exported, and the size of
            // this list is the total in every progress report.
            ids = CsvOptions.queryBookIds(bookDao.getDatabase(), bookDao, entityClass, entity, filterMode, query);

            // Reports zero of total before any record is written, so the callback can show 0%.
            publishProgress(new Integer[]{0, ids.size()});

            for (int i = 0; i < ids.size(); i++) {

                book = bookDao.findById(ids.get(i));

                // An id whose book is not found is skipped without a progress update, so the last
                // reported count can stay below the total.
                if (book != null) {

                    RisRecord record = toRisRecord(book);

                    record.addField(new RisField(RisTag.TITLE, book.getTitle()));

                    if (StringUtils.isNotEmpty(book.getSubtitle())) {
                        record.addField(new RisField(RisTag.SECONDARY_TITLE, book.getSubtitle()));
                    }

                    if (StringUtils.isNotEmpty(book.getDescription())) {
                        record.addField(new RisField(RisTag.ABSTRACT, book.getDescription()));
                    }

                    if (book.getPublisher() != null) {
                        record.addField(new RisField(RisTag.PUBLISHER, book.getPublisher().getCode()));
                    }

                    if (book.getPublishDate() != null) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(book.getPublishDate());
                        record.addField(toRisDate(calendar));
                    }

                    if (book.getPageCount() != null) {
                        record.addField(new RisField(RisTag.PAGES, String.valueOf(book.getPageCount())));
                    }

                    if (book.getEdition() != null) {
                        record.addField(new RisField(RisTag.EDITION, String.valueOf(book.getEdition())));
                    }

                    if (StringUtils.isNotEmpty(book.getLanguage())) {
                        record.addField(new RisField(RisTag.LANGUAGE, book.getLanguage()));
                    }

                    if (book.getSeries() != null) {
                        record.addField(new RisField(RisTag.TERTIARY_TITLE, book.getSeries().getCode()));
                    }

                    if (book.getIdentifiers() != null) {

                        // If a type appears more than once, the last value of that type wins.
                        String isbn13 = null, isbn10 = null, doi = null;

                        for (Identifier identifier : (List<Identifier>) book.getIdentifiers()) {
                            
                            if (identifier.getType().equals("ISBN_13")) {
                                isbn13 = identifier.getValue();
                            }

                            if (identifier.getType().equals("ISBN_10")) {
                                isbn10 = identifier.getValue();
                            }

                            if (identifier.getType().equals("DOI")) {
                                // The value is prefixed, so an identifier value 10.1000/xyz is
                                // written as DOI:10.1000/xyz.
                                doi = String.format("DOI:%s", identifier.getValue());
                            }

                        }

                        // Only one ISBN_ISSN field is written, so a book with both an ISBN-13 and
                        // an ISBN-10 exports only the ISBN-13.
                        if (isbn13 != null) {
                            record.addField(new RisField(RisTag.ISBN_ISSN, isbn13));
                        }
                        else if (isbn10 != null) {
                            record.addField(new RisField(RisTag.ISBN_ISSN, isbn10));
                        }

                        if (doi != null) {
                            record.addField(new RisField(RisTag.DOI, doi));
                        }

                    }

                    if (book.getAuthors() != null) {
                        for (Author author : (List<Author>) book.getAuthors()) {
                            risAuthor = toRisAuthor(author);
                            // Authors whose values the RIS author rejected are left out rather
                            // than failing the whole record.
                            if (risAuthor != null) {
                                record.addField(risAuthor);
                            }
                        }
                    }

                    if (book.getCategories() != null) {
                        for (Category category : (List<Category>) book.getCategories()) {
                            // Each category becomes its own KEYWORDS field, in list order.
                            record.addField(new RisField(RisTag.KEYWORDS, category.getCode()));
                        }
                    }

                    try {
                        writer.writeRecord(record);
                        // Progress counts the position reached, so after writing the third of
                        // twelve ids the update carries 3 of 12.
                        publishProgress(new Integer[]{i + 1, ids.size()});
                    } catch (RisException e) {
                        // Failed to write the given record; return failure.
                        closeWriter();
                        // Records already written stay in the file, and no later id is tried.
                        return ExportCallback.WRITE_FAILED;
                    }

                }
            }

            // The last data is written on closing, so a failed close fails the export.
            return closeWriter() ? ExportCallback.SUCCESS : ExportCallback.WRITE_FAILED;
        }
        else {
            // Failed to open the given file; return failure.
            return ExportCallback.OPEN_FAILED;
        }
    }

    /**
     * Returns true when there is no writer, so an export that never opened a file counts as
     * closed; returns false only when close throws IOException.
     */
    private boolean closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected final Object doInBackground(Object... objs) {
        return exportBooks(objs);
    }

    @Override
    protected final void onCancelled() {
        // Releases the output file if the export is cancelled before exportBooks has closed it.
        closeWriter();
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(Object result) {

        // The result is the Integer code returned by exportBooks: SUCCESS, WRITE_FAILED or
        // OPEN_FAILED.
        Integer n = (Integer)result;

        // Check task's return values
        if (n.equals(ExportCallback.SUCCESS)) {
            callback.onComplete();
        } else {
            callback.onError(n);
        }

    }

    @Override
    protected final void onPreExecute() {
        // Sends -1 before any count is known; onProgressUpdate also forwards negative values
        // unchanged.
        callback.onProgress(-1);
    }

    @Override
    protected final void onProgressUpdate(Object... objs) {

        Integer[] v = (Integer[])objs;

        if (v[0] >= 0) {
            // Percent of ids reached, truncated: 3 of 12 gives 25, and 1 of 3 gives 33. With no
            // ids the division is 0.0/0.0, which is NaN and casts to 0.
            int n = (int) (v[0].doubleValue() * 100.0/v[1].doubleValue());
            callback.onProgress(n);
        }
        else {
            callback.onProgress(v[0]);
        }
    }

}
