/*
 * Imports the records of an RIS file as books, running off the main thread as an AsyncTask.
 * doImport reads the file twice: countEntries counts the records in a first pass, then a fresh
 * reader maps each record's tags onto a Book and saves it inside one BookDAO transaction,
 * committed only after the last record. Progress goes out as record index and total, which
 * onProgressUpdate turns into a percentage for the controller. onPostExecute reports the final
 * code as done or error.
 */
package com.valrotra.codex.manage.task;

import android.os.AsyncTask;

import com.valrotra.ris.RisAuthor;
import com.valrotra.ris.RisDate;
import com.valrotra.ris.RisException;
import com.valrotra.ris.RisField;
import com.valrotra.ris.RisReader;
import com.valrotra.ris.RisRecord;
import com.valrotra.ris.RisTag;
import com.valrotra.codex.exception.IsbnException;
import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.entity.Author;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Category;
import com.valrotra.codex.entity.DatabaseEntity;
import com.valrotra.codex.entity.Identifier;
import com.valrotra.codex.entity.Personal;
import com.valrotra.codex.entity.Publisher;
import com.valrotra.codex.entity.Series;
import com.valrotra.codex.utils.EntityUtils;
import com.valrotra.codex.utils.IsbnParser;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class RisImportTask extends AsyncTask {
    /**
     * Receives every progress, done and error event through its notify methods, called from the
     * AsyncTask callbacks.
     */
    final RisImportManager controller;
    private BookDAO bookDao;
    private String filePath;
    /**
     * These defaults are overwritten by doImport from the task arguments before use.
     */
    private Boolean updateExisting;
    private Boolean skipExisting;
    /**
     * Reader of the second, importing pass, kept as a field so closeReader can reach it from the
     * loop and from onCancelled.
     */
    private RisReader referenceReader;

    RisImportTask(RisImportManager controller) {
        updateExisting = true;
        skipExisting = false;

        this.controller = controller;
    }

    /**
     * Counts by reading every record to the end, so the reader is exhausted afterwards. An
     * IOException gives -1, while a RisException is thrown on to countEntries.
     */
    private static int countRecords(RisReader reader) throws RisException {
        int count = 0;

        try {
            while (reader.hasNext()) {
                reader.next();
                ++count;
            }

            return count;
        } catch (IOException ignored) {
            return -1;
        }
    }

    /**
     * Returns null rather than throwing when the file cannot be opened, which callers treat as the
     * cannot-open case.
     */
    private static RisReader openReader(String filePath) {
        RisReader reader = null;

        try {
            reader = new RisReader(new FileReader(filePath));
        } catch (IOException ignored) {
        }

        return reader;
    }

    /**
     * Arguments must be, in order: BookDAO, file path, updateExisting, skipExisting; other types
     * fail the casts. Returns 1 when the file cannot be opened, 2 when counting fails, 3 for a file
     * with no records, 1 when the file cannot be reopened, 4 on a read or mapping error, 5 when a save fails, and RESULT_OK
     * otherwise.
     */
    private Integer doImport(Object... arguments) {
        bookDao = (BookDAO) arguments[0];
        filePath = (String) arguments[1];
        updateExisting = (Boolean) arguments[2];
        skipExisting = (Boolean) arguments[3];

        Integer result;
        // First pass; the whole file is read once before any record is mapped or saved.
        int entryCount = countEntries();

        if (entryCount == -2) {
            result = 1;
        } else if (entryCount < 0) {
            result = 2;
        } else if (entryCount == 0) {
            result = 3;
        } else {
            // The counting pass used up its reader, so the file is opened again; if that fails
            // now, the result is 1.
            referenceReader = openReader(filePath);

            if (referenceReader != null) {
                // Reports zero of entryCount before any record, e.g. {0, 8}, which
                // onProgressUpdate shows as 0 percent.
                publishProgress(new Integer[]{0, entryCount});
                bookDao.beginTransaction();

                // Runs exactly entryCount times without checking hasNext, so it expects the file
                // to still hold the counted number of records.
                for (int i = 1; i <= entryCount; i++) {
                    RisRecord risRecord;

                    try {
                        risRecord = referenceReader.next();
                    } catch (RisException | IOException exception) {
                        result = 4;
                        bookDao.endTransaction();

                        return result;
                    }

                    Book book;

                    try {
                        book = new Book();

                        // The RIS type code is stored as the print type; whether the record type
                        // is a book also feeds the save filter below.
                        book.setPrintType(risRecord.getType().getCode());

                        StringBuilder notes = new StringBuilder();

                        for (Map.Entry<RisTag, List<RisField>> entry : risRecord.entrySet()) {
                            // Tags without a case fall through to default, becoming notes.
                            switch (entry.getKey()) {
                                case AUTHOR:
                                // AUTHOR and PRIMARY_AUTHOR both add an author, one for each field
                                // of the entry.
                                case PRIMARY_AUTHOR:
                                    List<Author> authors = book.getAuthors();
                                    for (RisField authorField : entry.getValue()) {
                                    RisAuthor risAuthor = (RisAuthor) authorField;

                                    Author author = new Author();

                                    author.setTitle(risAuthor.getTitle());
                                    author.setSubtitle(risAuthor.getSubtitle());
                                    author.setCode(risAuthor.getValue());

                                    if (authors == null) {
                                        authors = new ArrayList<>();
                                    }

                                    authors.add(author);
                                    }
                                    book.setAuthors(authors);

                                    break;
                                case ABSTRACT:
                                    // Single-valued tags such as this one take only the first
                                    // field; further fields of the same tag are dropped.
                                    book.setDescription(entry.getValue().get(0).getValue());

                                    break;
                                case LANGUAGE:
                                    book.setLanguage(entry.getValue().get(0).getValue());

                                    break;
                                case EDITION:
                                    book.setEdition(EntityUtils.parseInteger(entry.getValue().get(0).getValue()));

                                    break;
                                case PAGES:
                                    book.setPageCount(EntityUtils.parseInteger(entry.getValue().get(0).getValue()));

                                    break;
                                case SECONDARY_TITLE:
                                    book.setSubtitle(entry.getValue().get(0).getValue());

                                    break;
                                // Only TITLE sets the title. PRIMARY_TITLE has no case, so
                                // it ends up in the notes.
                                case TITLE:
                                    book.setTitle(entry.getValue().get(0).getValue());

                                    break;
                                case PUBLISHER:
                                    // Publisher and series are built from the field text by
                                    // EntityUtils.parseEntity and cast to the requested class.
                                    book.setPublisher((Publisher) EntityUtils.parseEntity(
                                        entry.getValue().get(0).getValue(), Publisher.class));

                                    break;
                                case TERTIARY_TITLE:
                                    book.setSeries((Series) EntityUtils.parseEntity(
                                        entry.getValue().get(0).getValue(), Series.class));

                                    break;
                                case KEYWORDS:
                                    List<Category> categories = book.getCategories();
                                    // As with authors, each keyword field becomes a category. A null
                                    // from parseEntity is dropped, but the list is still set.
                                    for (RisField risField : entry.getValue()) {

                                    if (categories == null) {
                                        categories = new ArrayList<>();
                                    }

                                    Category category = (Category) EntityUtils.parseEntity(risField.getValue(),
                                        Category.class);

                                    if (category != null) {
                                        categories.add(category);
                                    }
                                    }

                                    book.setCategories(categories);

                                    break;
                                case PRIMARY_DATE:
                                case YEAR:
                                    // Only the first field is read, and it must be a RisDate, or
                                    // the cast fails and the import ends with 4.
                                    RisDate risDate = (RisDate) entry.getValue().get(0);

                                    Date publishDate = null;

                                    if (risDate.getYear() != null) {
                                        Calendar calendar = Calendar.getInstance();

                                        calendar.set(Calendar.YEAR, risDate.getYear());
                                        // Calendar months start at 0, so RIS month 3 becomes index
                                        // 2; a missing month gives January and a missing day the
                                        // 1st. The time of day stays as the current time from
                                        // Calendar.getInstance, and without a year the publish
                                        // date is null.
                                        calendar.set(Calendar.MONTH,
                                            risDate.getMonth() != null ? (risDate.getMonth() - 1) : 0);
                                        calendar.set(Calendar.DAY_OF_MONTH,
                                            risDate.getDay() != null ? risDate.getDay() : 1);

                                        publishDate = calendar.getTime();
                                    }

                                    book.setPublishDate(publishDate);

                                    break;
                                case DOI:
                                case ISBN_ISSN:
                                    // Each DOI or ISBN_ISSN entry adds at most one identifier,
                                    // built from its first field, to the book's existing list.
                                    book.setIdentifiers(addIdentifier(book.getIdentifiers(), entry.getValue().get(0)));

                                    break;
                                default:
                                    // Tags without a book field are kept as personal notes
                                    for (RisField field : entry.getValue()) {
                                        // Each unmapped field adds one line of label, " - ",
                                        // value, so two fields of one tag give two lines.
                                        notes.append(entry.getKey().getLabel()).append(" - ")
                                            .append(field.getValue()).append("\n");
                                    }

                                    break;
                            }
                        }

                        // A new Personal holds the notes, which are an empty string when every tag
                        // was mapped.
                        book.setPersonal(new Personal());
                        book.getPersonal().setNotes(notes.toString());
                    } catch (Exception e) {
                        result = 4;
                        bookDao.endTransaction();
                        closeReader();

                        return result;
                    }

                    // The record is either skipped by the filters or saved; a failed save or a cancel
                    // aborts the import
                    if (!isCancelled() && ((!risRecord.getType().isBook() && updateExisting)
                        || (skipExisting && bookDao.loadEntity((DatabaseEntity) book))
                        || bookDao.save(book, false))) {
                        // Reports after each handled record, e.g. {3, 8} after the third of eight.
                        publishProgress(new Integer[]{i, entryCount});
                    } else {
                        // A single failed save, or a cancel, undoes all earlier saves in this import.
                        bookDao.endTransaction();
                        closeReader();

                        return 5;
                    }
                }

                // Committed only once every record has been handled; the reader is closed after
                // the commit.
                bookDao.commitTransaction();
                closeReader();
                result = RisImportManager.RESULT_OK;
            } else {
                result = 1;
            }
        }

        return result;
    }

    /**
     * Returns the given list, or a new one when it was null, with the identifier appended if one
     * could be built. The field's own tag picks DOI or ISBN handling.
     */
    private static List addIdentifier(List list, RisField risField) {
        if (list == null) {
            list = new ArrayList<>();
        }

        Identifier identifier = new Identifier();

        if (risField.getTag() == RisTag.DOI) {
            identifier.setType("DOI");

            // Drops everything up to the first colon, so "doi:10.1/x" yields "10.1/x"; a colon at
            // index 0, or none at all, keeps the whole value.
            String value = risField.getValue().indexOf(":") > 0
                ? risField.getValue().substring(risField.getValue().indexOf(":") + 1) : risField.getValue();

            identifier.setValue(value);
        } else {
            IsbnParser parsedIsbn;

            try {
                parsedIsbn = new IsbnParser(risField.getValue());
                // The ISBN-10 form is kept when the parser reports the input as ISBN-10, otherwise
                // the ISBN-13 form.
                identifier.setType(parsedIsbn.isIsbn10() ? "ISBN_10" : "ISBN_13");
                identifier.setValue(parsedIsbn.isIsbn10() ? parsedIsbn.getIsbn10() : parsedIsbn.getIsbn13());
            } catch (IsbnException ignored) {
                // Text that IsbnParser rejects adds nothing, yet the possibly new list is still
                // returned.
                identifier = null;
            }
        }

        if (identifier != null) {
            list.add(identifier);
        }

        return list;
    }

    /**
     * Does nothing when the reader was never opened, and close errors are swallowed.
     */
    private void closeReader() {
        if (referenceReader != null) {
            try {
                referenceReader.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns -2 when the file cannot be opened and -1 when reading or parsing fails; 0 means a
     * readable file with no records. A reader that was opened is closed here.
     */
    private int countEntries() {
        int count;

        RisReader reader = openReader(filePath);

        if (reader != null) {
            try {
                count = countRecords(reader);
            } catch (RisException e) {
                count = -1;
            }

            try {
                reader.close();
            } catch (IOException ignored) {
            }
        } else {
            count = -2;
        }

        return count;
    }

    @Override
    protected final Object doInBackground(Object... arguments) {
        // Runs on AsyncTask's worker thread; the Integer code returned here reaches onPostExecute
        // on the main thread.
        return doImport(arguments);
    }

    @Override
    protected final void onCancelled() {
        // AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so no done or
        // error is sent to the controller from this path.
        closeReader();

        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Compares int values, since RESULT_OK is an Integer and == on two boxed values would
        // compare references.
        if (((Integer) result).intValue() == RisImportManager.RESULT_OK.intValue()) {
            controller.notifyDone();
        } else {
            controller.notifyError(((Integer) result));
        }
    }

    @Override
    protected final void onPreExecute() {
        // Sends -1 to the controller before the import starts.
        controller.notifyProgress(-1);
    }

    @Override
    protected final void onProgressUpdate(Object... progress) {
        if (((int) progress[0]) >= 0) {
            // Index over total as a truncated percentage: 3 of 8 gives 37.5, cast to 37.
            int progressValue = (int) (((double) (int) progress[0]) * 100.0 / ((double) (int) progress[1]));

            controller.notifyProgress(progressValue);
        } else {
            controller.notifyProgress(((int) progress[0]));
        }
    }
}
