/*
 * Writes the books chosen by a query to an XML file on a background thread. exportBooks takes
 * eight positional arguments and asks CsvOptions.queryBookIds for the ids. It then loads each book
 * and writes only the fields whose option keys appear in fieldNames, through small static write
 * helpers that drop null or empty values. After each book it publishes a count, and
 * onProgressUpdate turns that count into a percentage for the callback. onPostExecute maps the
 * result code to done or error. The stream fields are shared by exportBooks and closeStreams, and
 * onCancelled also calls closeStreams.
 */
package com.valrotra.codex.manage.task;

import android.os.AsyncTask;
import android.util.Xml;

import com.valrotra.common.StringUtils;
import com.valrotra.codex.adapter.FilterType;
import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Identifier;
import com.valrotra.codex.entity.Labeled;
import com.valrotra.codex.entity.NamedEntity;
import com.valrotra.codex.entity.Personal;
import com.valrotra.codex.utils.CsvOptions;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes the selected books to an XML file on a background thread and reports progress and the
 * result to the XmlExportManager callback. The element layout is the one XmlImportTask reads back.
 */
final class XmlExportTask extends AsyncTask {

  /**
   * Every element and attribute is written with this empty namespace, and XmlImportTask reads the
   * root attributes with the same empty namespace.
   */
  private static final String TAG_NS = "";

  /**
   * Receives progress percentages, completion and error codes, only through the AsyncTask
   * callbacks below.
   */
  final XmlExportManager callback;

  /**
   * The streams are kept in fields rather than locals so that closeStreams can reach them from
   * exportBooks and from onCancelled.
   */
  private FileOutputStream outputStream;
  private OutputStreamWriter writer;
  private String filePath;
  private BookDAO bookDao;
  /**
   * This default is replaced by args[2] at the start of every export, and it is used only to build
   * the SimpleDateFormat for date elements.
   */
  private String datePattern = CsvOptions.DATE_FORMATS[0];

  private String[] fieldNames;
  private NamedEntity entity;
  private String filter;
  private Class entityClass;
  /**
   * Replaced by args[6], together with the other selection fields, before the query runs.
   */
  private FilterType sortMode = FilterType.NONE;

  XmlExportTask(XmlExportManager callback) {
    this.callback = callback;
  }

  /**
   * @param args bookDao, filePath, datePattern, fieldNames[], entityType, entity, sortMode, filter
   * @return Result code
   */
  private Integer exportBooks(Object... args) {

    // The arguments are positional and cast without checks, so they must arrive in exactly this
    // order and number, or the background thread fails with a cast or index exception.
    bookDao = (BookDAO) args[0];
    filePath = (String) args[1];
    datePattern = (String) args[2];
    fieldNames = (String[]) args[3];
    entityClass = (Class) args[4];
    entity = (NamedEntity) args[5];
    sortMode = (FilterType) args[6];
    filter = (String) args[7];

    try {
      // If the file cannot be created or opened, the method returns RESULT_ERROR before any query
      // or progress report, and closeStreams closes only the streams that are non-null.
      outputStream = new FileOutputStream(filePath);
      writer = new OutputStreamWriter(outputStream);
    } catch (FileNotFoundException e) {
      closeStreams();
      return XmlExportManager.RESULT_ERROR;
    }

    SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
    // The ids come back in the order chosen by entity class, entity, sort mode and filter, and the
    // book elements are written in that same order.
    List<Long> ids = CsvOptions
        .queryBookIds(bookDao.getDatabase(), bookDao, entityClass, entity, sortMode, filter);

    List<String> options = new ArrayList<String>();
    // Entries equal to "ignoreValue" are dropped, and what remains is checked by key below. A key
    // that no check matches has no effect.
    for (int i = 0; i < fieldNames.length; i++) {
      if (!"ignoreValue".equals(fieldNames[i])) {
        options.add(fieldNames[i]);
      }
    }
    XmlSerializer serializer = Xml.newSerializer();

    try {
      int itemsCount = ids.size();
      serializer.setOutput(writer);
      serializer.startDocument("UTF-8", true);
      serializer.startTag(TAG_NS, "books");
      // XmlImportTask requires exactly these two root attributes, with version "2". An extra
      // attribute makes it reject the file.
      serializer.attribute(TAG_NS, "version", "2");
      // itemsCount is the number of ids and is fixed before the loop. Ids whose book is not found
      // are skipped later, so the file can hold fewer book elements than this count, which the
      // import uses only for progress.
      serializer.attribute(TAG_NS, "itemsCount", String.valueOf(itemsCount));
      serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
      // Reporting 0 of itemsCount gives 0% before the first book. With no ids the division is 0.0
      // / 0, which is NaN and casts to 0.
      publishProgress(new Integer[]{0, itemsCount});

      for (int i = 0; i < itemsCount; i++) {

        Book book = bookDao.findById(ids.get(i));
        // A missing book is skipped without a progress report, and the next report uses i + 1, so
        // the percentage catches up.
        if (book == null) {
          continue;
        }

        // Each child is written only when its key was selected and its value is non-empty.
        // XmlImportTask matches children by element name rather than by position.
        serializer.startTag(TAG_NS, "book");
        if (options.contains("book_title")) {
          writeString(serializer, "title", book.getTitle());
        }
        if (options.contains("book_subtitle")) {
          writeString(serializer, "subTitle", book.getSubtitle());
        }

        if (options.contains("author_name")) {
          // Authors get firstName, lastName and name children, while the other named lists carry
          // only a name child.
          writeAuthors(serializer, "authors", "author", book.getAuthors());
        }
        if (options.contains("publisher_name")) {
          writeNamedEntity(serializer, "publisher", book.getPublisher());
        }

        if (options.contains("identifier_type")) {
          writeIdentifiers(serializer, book.getIdentifiers());
        }
        if (options.contains("book_publish_date")) {
          writeDate(serializer, sdf, "publishDate", book.getPublishDate());
        }
        if (options.contains("book_description")) {
          writeString(serializer, "description", book.getDescription());
        }

        if (options.contains("book_edition")) {
          writeInteger(serializer, "edition", book.getEdition());
        }
        if (options.contains("book_language")) {
          writeString(serializer, "language", book.getLanguage());
        }
        if (options.contains("book_page_count")) {
          writeInteger(serializer, "pageCount", book.getPageCount());
        }
        if (options.contains("book_print_type")) {
          writeString(serializer, "printType", book.getPrintType());
        }
        if (options.contains("book_cover_url")) {
          writeString(serializer, "coverUrl", book.getCoverUrl());
        }

        if (options.contains("series_name")) {
          writeNamedEntity(serializer, "series", book.getSeries());
        }
        if (options.contains("collection_name")) {
          writeNamedList(serializer, "collections", "collection", book.getCollections());
        }
        if (options.contains("category_name")) {
          writeNamedList(serializer, "categories", "category", book.getCategories());
        }
        if (options.contains("shelf_name")) {
          writeNamedList(serializer, "shelves", "shelf", book.getShelves());
        }

        // The personal element is opened whenever the book has a Personal, so a book with none of
        // the personal options selected still gets an empty personal element.
        Personal personal = book.getPersonal();
        if (personal != null) {
          serializer.startTag(TAG_NS, "personal");

          if (options.contains("personal_notes")) {
            writeString(serializer, "notes", personal.getNotes());
          }
          if (options.contains("personal_favorite")) {
            writeBoolean(serializer, "favorite", personal.getFavorite());
          }
          if (options.contains("personal_own_it")) {
            writeBoolean(serializer, "owned", personal.getOwnIt());
          }
          if (options.contains("personal_signed")) {
            writeBoolean(serializer, "signed", personal.getSigned());
          }
          if (options.contains("personal_read")) {
            writeBoolean(serializer, "read", personal.getRead());
          }
          if (options.contains("personal_date_start")) {
            writeDate(serializer, sdf, "startRead", personal.getDateStart());
          }
          if (options.contains("personal_date_end")) {
            writeDate(serializer, sdf, "endRead", personal.getDateEnd());
          }
          if (options.contains("personal_times_read")) {
            writeInteger(serializer, "timesRead", personal.getTimesRead());
          }
          if (options.contains("personal_rating")) {
            // The rating is written with a dot, whatever the locale, and read back with parseDouble.
            writeString(serializer, "rating", personal.getRating() == null ? null : personal.getRating().toString());
          }
          serializer.endTag(TAG_NS, "personal");
        }
        serializer.endTag(TAG_NS, "book");

        // The count written so far, so after the last of 10 books the progress is 10 * 100 / 10.
        publishProgress(new Integer[]{i + 1, itemsCount});
      }
      serializer.endTag(TAG_NS, "books");
      serializer.endDocument();

      closeStreams();
    } catch (Exception e) {
      return XmlExportManager.RESULT_ERROR;
    } finally {
      closeStreams();
    }

    return XmlExportManager.RESULT_OK;
  }

  /**
   * The writer is flushed before closing so that buffered characters reach the file. Each close
   * failure is swallowed so that the next close is still attempted.
   */
  private void closeStreams() {

    if (writer != null) {
      try {
        writer.flush();
        writer.close();
      } catch (final IOException e) {
        // writer.close() will close the streams as well
      }
    }
    if (outputStream != null) {
      try {
        outputStream.close();
      } catch (final IOException e) {
        // writer.close() will close the streams as well
      }
    }
  }

  /**
   * Only the entity's code is written, as a name child, and a null entity writes nothing. An empty
   * code still produces the wrapper with no children, for example an empty publisher element.
   */
  private static void writeNamedEntity(
      XmlSerializer serializer,
      String tagName,
      NamedEntity namedEntity
  ) throws IOException {
    if (namedEntity != null) {
      serializer.startTag(TAG_NS, tagName);
      writeString(serializer, "name", namedEntity.getCode());
      serializer.endTag(TAG_NS, tagName);
    }
  }

  /**
   * Boolean.toString gives "true" or "false", and a null value writes no element.
   */
  private static void writeBoolean(
      XmlSerializer serializer,
      String tagName,
      Boolean val
  ) throws IOException {
    if (val != null) {
      serializer.startTag(TAG_NS, tagName);
      serializer.text(val.toString());
      serializer.endTag(TAG_NS, tagName);
    }
  }

  private static void writeInteger(
      XmlSerializer serializer,
      String tagName,
      Integer val
  ) throws IOException {
    if (val != null) {
      serializer.startTag(TAG_NS, tagName);
      serializer.text(val.toString());
      serializer.endTag(TAG_NS, tagName);
    }
  }

  /**
   * A value rejected by StringUtils.isNotEmpty produces no element at all, so on import that field
   * stays unset.
   */
  private static void writeString(
      XmlSerializer serializer,
      String tagName,
      String val
  ) throws IOException {
    if (StringUtils.isNotEmpty(val)) {
      serializer.startTag(TAG_NS, tagName);
      serializer.text(val);
      serializer.endTag(TAG_NS, tagName);
    }
  }

  /**
   * A null or empty list writes no wrapper. A null entry inside a non-empty list is skipped by
   * writeNamedEntity, so a list holding only null writes an empty shelves or categories element.
   */
  private static void writeNamedList(
      XmlSerializer serializer,
      String listTag,
      String itemTag,
      List<? extends NamedEntity> list
  ) throws IOException {
    if ((list != null) && (list.size() > 0)) {
      serializer.startTag(TAG_NS, listTag);
      for (NamedEntity entity : list) {
        writeNamedEntity(serializer, itemTag, entity);
      }
      serializer.endTag(TAG_NS, listTag);
    }
  }

  /**
   * The date is formatted with the export pattern, while XmlImportTask parses it with its own
   * dateFormat and regex. The date survives the round trip only when those match this pattern.
   */
  private static void writeDate(
      XmlSerializer serializer,
      SimpleDateFormat sdf,
      String tagName,
      Date date
  ) throws IOException {
    if (date != null) {
      writeString(serializer, tagName, sdf.format(date));
    }
  }

  /**
   * Each identifier gets a type child and a value child, and either is left out when it is empty.
   */
  private static void writeIdentifiers(
      XmlSerializer serializer,
      List<Identifier> identifiers
  ) throws IOException {
    if ((identifiers != null) && (identifiers.size() > 0)) {
      serializer.startTag(TAG_NS, "identifiers");
      for (Identifier i : identifiers) {
        serializer.startTag(TAG_NS, "identifier");
        writeString(serializer, "type", i.getType());
        writeString(serializer, "value", i.getValue());
        serializer.endTag(TAG_NS, "identifier");
      }
      serializer.endTag(TAG_NS, "identifiers");
    }
  }

  /**
   * Title maps to firstName, subtitle to lastName and code to name, which matches XmlImportTask.
   */
  private static void writeAuthors(
      XmlSerializer serializer,
      String listTag,
      String itemTag,
      List<? extends Labeled> list
  ) throws IOException {
    if ((list != null) && (list.size() > 0)) {
      serializer.startTag(TAG_NS, listTag);
      for (Labeled entity : list) {
        if (entity != null) {
          serializer.startTag(TAG_NS, itemTag);
          writeString(serializer, "firstName", entity.getTitle());
          writeString(serializer, "lastName", entity.getSubtitle());
          writeString(serializer, "name", entity.getCode());
          serializer.endTag(TAG_NS, itemTag);
        }
      }
      serializer.endTag(TAG_NS, listTag);
    }
  }

  // -----------------------------------------------------------------------------------//
  // Async task related methods
  // -----------------------------------------------------------------------------------//

  @Override
  protected final void onPreExecute() {
    // -1 is sent before any count is known, and onProgressUpdate passes negative values through
    // unchanged.
    callback.notifyProgress(-1);
  }

  @Override
  protected final Object doInBackground(Object... params) {
    return exportBooks(params);
  }

  @Override
  protected final void onProgressUpdate(Object... values) {
    // publishProgress is given the Integer[] itself as its varargs array, so values is that
    // Integer[] and the cast holds. For example, {3, 12} gives 3 * 100.0 / 12 = 25.
    Integer[] progress = (Integer[]) values;
    if (progress[0] >= 0) {
      double count = progress[0] * 100.00 / progress[1];
      callback.notifyProgress((int) count);
    } else {
      callback.notifyProgress(progress[0]);
    }
  }

  @Override
  protected final void onPostExecute(Object result) {
    final Integer res = (Integer) result;
    // The comparison is by int value, so any code other than RESULT_OK is passed to notifyError
    // unchanged.
    if (res.intValue() == XmlExportManager.RESULT_OK.intValue()) {
      callback.notifyDone();
    } else {
      callback.notifyError(res);
    }
  }

  @Override
  protected final void onCancelled() {
    // AsyncTask calls this instead of onPostExecute after a cancel, so the callback gets neither
    // notifyDone nor notifyError from this task.
    closeStreams();
    super.onCancelled();
  }
}
