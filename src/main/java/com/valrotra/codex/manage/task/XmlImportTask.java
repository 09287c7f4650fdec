/*
 * Reads a file in the layout XmlExportTask writes and saves each book through BookDAO, inside one
 * transaction, on a background thread. importBooks walks the pull-parser events. Start tags create
 * the current entity or fill a simple field, and the in-flags decide where a shared name child
 * goes. End tags add finished items to the shared lists, hand the lists to currentBook, and save
 * the book at its end tag. Progress is counted per book against the root itemsCount, and
 * onPostExecute sends owner either done or an error code.
 */
package com.valrotra.codex.manage.task;

import android.os.AsyncTask;
import android.util.Xml;

import com.valrotra.common.StringUtils;
import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.entity.Author;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Category;
import com.valrotra.codex.entity.Collection;
import com.valrotra.codex.entity.DatabaseEntity;
import com.valrotra.codex.entity.Identifier;
import com.valrotra.codex.entity.Personal;
import com.valrotra.codex.entity.Publisher;
import com.valrotra.codex.entity.Series;
import com.valrotra.codex.entity.Shelf;
import com.valrotra.codex.exception.EntityException;
import com.valrotra.codex.utils.CsvOptions;
import com.valrotra.codex.utils.EntityUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

/**
 * Asynchronous import of books from an XML file.
 */
final class XmlImportTask extends AsyncTask {

  /**
   * The root attributes are looked up with this empty namespace, matching the export.
   */
  private static final String NAMESPACE = "";

  /**
   * These codes are passed to owner.notifyError and must differ from XmlImportManager.SUCCESS,
   * which is 0.
   */
  private static final Integer ERROR_IN_FILE = 1;
  /**
   * ERROR_IN_FILE means the file would not open. ERROR_INCORRECT_FILE covers parser and
   * count-number failures, ERROR_UPDATE_DB a failed save or a cancel, and ERROR_PROCESSING_BOOK
   * rejected root attributes.
   */
  private static final Integer ERROR_INCORRECT_FILE = 2;
  private static final Integer ERROR_UPDATE_DB = 3;
  private static final Integer ERROR_PROCESSING_BOOK = 4;

  /** The callback. */
  final XmlImportManager owner;

  private String filePath;
  private BookDAO bookDao;
  private Boolean updateExisting = false;

  private String dateFormat = CsvOptions.DATE_FORMATS[0];
  /**
   * The regex must match the whole trimmed text before dateFormat is tried. Both values are
   * replaced from args at the start of each import.
   */
  private String dateCheckPattern = CsvOptions.DATE_REGEXES[0];

  /**
   * These lists are reused for every book. Each is cleared when its wrapper start tag opens,
   * handed as the same list object to currentBook at the wrapper end tag, and then filled again
   * for the next book.
   */
  private final List<Author> authors = new ArrayList<Author>();
  private final List<Category> categories = new ArrayList<Category>();
  private final List<Collection> collections = new ArrayList<Collection>();
  private final List<Shelf> shelves = new ArrayList<Shelf>();
  private final List<Identifier> identifiers = new ArrayList<Identifier>();
  private FileInputStream inputStream;
  private InputStreamReader reader;
  /**
   * Each current field holds the item being built between its start and end tags, and currentBook
   * is replaced at every book start tag.
   */
  private Book currentBook;
  private Author currentAuthor;
  private Publisher currentPublisher;
  private Category currentCategory;
  private Collection currentCollection;
  private Shelf currentShelf;
  private Identifier currentIdentifier;
  private Series currentSeries;
  private Personal currentPersonal;

  /**
   * Each flag is true only between its item's start and end tags, and it decides which entity a
   * name child belongs to.
   */
  private boolean inAuthor = false, inPublisher = false, inCategory = false,
      inCollection = false, inShelf = false, inSeries = false;

  /**
   * Creates the task for the given owner.
   *
   * @param callback Callback
   */
  XmlImportTask(final XmlImportManager callback) {
    this.owner = callback;
  }

  /**
   * @param args bookDao, filePath, updateExisting, dateFormat, dateCheckPattern
   * @return Result
   */
  private Integer importBooks(Object... args) {
    // The arguments are positional and cast without checks, so callers must pass exactly these
    // five in this order.
    bookDao = (BookDAO) args[0];
    filePath = (String) args[1];
    updateExisting = (Boolean) args[2];
    dateFormat = (String) args[3];
    dateCheckPattern = (String) args[4];

    try {
      inputStream = new FileInputStream(filePath);
    } catch (FileNotFoundException e) {
      closeStreams();
      return ERROR_IN_FILE;
    }
    // No charset is given, so the platform default is used, which is the same default the export's
    // OutputStreamWriter uses.
    reader = new InputStreamReader(inputStream);

    XmlPullParser parser = android.util.Xml.newPullParser();
    // Counting starts at 1 so that the first book reports 1 of itemsCount. With itemsCount 4, the
    // reports are 25, 50, 75 and 100 percent.
    int progressCount = 1;
    // Reporting {0, 1} gives 0% before the root is read and itemsCount is known.
    publishProgress(new Integer[]{0, 1});
    // Every save happens inside this transaction. Only reaching END_DOCUMENT calls
    // commitTransaction, and every early return calls endTransaction without it.
    bookDao.beginTransaction();

    try {

      parser.setInput(reader);
      // Parse Xml
      int event = parser.getEventType();
      int itemsCount = 0;

      while (event != XmlPullParser.END_DOCUMENT) {
        // getName is null for text and document events, and those match no branch below.
        String name = parser.getName();
        switch (event) {
          case XmlPullParser.START_TAG:
            if ("books".equalsIgnoreCase(name)) {
              if (parser.getAttributeCount() != 2) {
                throw new EntityException("Cannot verify the file version or item count");
              }
              String version = parser.getAttributeValue(NAMESPACE, "version");
              if (StringUtils.isEmpty(version) || ! "2".equals(version)) {
                throw new EntityException("Wrong XML file version");
              }
              String count = parser.getAttributeValue(NAMESPACE, "itemsCount");
              if (StringUtils.isEmpty(count)) {
                throw new EntityException("Wrong items count value");
              }
              // A non-numeric count throws outside the inner try and ends as ERROR_INCORRECT_FILE.
              // The count is used only for progress.
              itemsCount = Integer.parseInt(count);
              break;
            }
            // Every element read is wrapped, so a bad number or a child arriving while its parent
            // object is still null is swallowed, and only that element is lost.
            try {
              if ("book".equalsIgnoreCase(name)) {
                currentBook = new Book();
                publishProgress(new Integer[]{progressCount++, itemsCount});

              } else if ("title".equalsIgnoreCase(name)) {
                // nextText reads the text and leaves the parser on the matching end tag, so the
                // END_TAG branch never sees these simple fields.
                currentBook.setTitle(parser.nextText());
              } else if ("subTitle".equalsIgnoreCase(name)) {
                currentBook.setSubtitle(parser.nextText());

              } else if ("authors".equalsIgnoreCase(name)) {
                authors.clear();
              } else if ("author".equalsIgnoreCase(name)) {
                currentAuthor = new Author();
                inAuthor = true;

              } else if ("publisher".equalsIgnoreCase(name)) {
                currentPublisher = new Publisher();
                inPublisher = true;

              } else if ("identifiers".equalsIgnoreCase(name)) {
                identifiers.clear();
              } else if ("identifier".equalsIgnoreCase(name)) {
                currentIdentifier = new Identifier();

              } else if ("publishDate".equalsIgnoreCase(name)) {
                currentBook.setPublishDate(parseDate(parser.nextText()));
              } else if ("description".equalsIgnoreCase(name)) {
                currentBook.setDescription(parser.nextText());

              } else if ("edition".equalsIgnoreCase(name)) {
                currentBook.setEdition(EntityUtils.parseInteger(parser.nextText()));
              } else if ("language".equalsIgnoreCase(name)) {
                currentBook.setLanguage(parser.nextText());
              } else if ("pageCount".equalsIgnoreCase(name)) {
                currentBook.setPageCount(EntityUtils.parseInteger(parser.nextText()));
              } else if ("coverUrl".equalsIgnoreCase(name)) {
                currentBook.setCoverUrl(parser.nextText());
              } else if ("printType".equalsIgnoreCase(name)) {
                currentBook.setPrintType(parser.nextText());

              } else if ("series".equalsIgnoreCase(name)) {
                currentSeries = new Series();
                inSeries = true;

              } else if ("collections".equalsIgnoreCase(name)) {
                collections.clear();
              } else if ("collection".equalsIgnoreCase(name)) {
                currentCollection = new Collection();
                inCollection = true;

              } else if ("categories".equalsIgnoreCase(name)) {
                categories.clear();
              } else if ("category".equalsIgnoreCase(name)) {
                currentCategory = new Category();
                inCategory = true;

              } else if ("shelves".equalsIgnoreCase(name)) {
                shelves.clear();
              } else if ("shelf".equalsIgnoreCase(name)) {
                currentShelf = new Shelf();
                inShelf = true;

              } else if ("personal".equalsIgnoreCase(name)) {
                currentPersonal = new Personal();

              } else if ("notes".equalsIgnoreCase(name)) {
                currentPersonal.setNotes(parser.nextText());
              } else if ("favorite".equalsIgnoreCase(name)) {
                currentPersonal.setFavorite(EntityUtils.parseBoolean(parser.nextText()));
              } else if ("owned".equalsIgnoreCase(name)) {
                currentPersonal.setOwnIt(EntityUtils.parseBoolean(parser.nextText()));
              } else if ("signed".equalsIgnoreCase(name)) {
                currentPersonal.setSigned(EntityUtils.parseBoolean(parser.nextText()));
              } else if ("read".equalsIgnoreCase(name)) {
                currentPersonal.setRead(EntityUtils.parseBoolean(parser.nextText()));
              } else if ("startRead".equalsIgnoreCase(name)) {
                currentPersonal.setDateStart(parseDate(parser.nextText()));
              } else if ("endRead".equalsIgnoreCase(name)) {
                currentPersonal.setDateEnd(parseDate(parser.nextText()));
              } else if ("timesRead".equalsIgnoreCase(name)) {
                currentPersonal.setTimesRead(EntityUtils.parseInteger(parser.nextText()));
              } else if ("rating".equalsIgnoreCase(name)) {
                currentPersonal.setRating(EntityUtils.parseDouble(parser.nextText()));

              } else if ("name".equalsIgnoreCase(name)) {
                // The flags are tested in this order, and a file written by the export never nests
                // two of these items, so at most one is set. A name tag outside any item is
                // ignored.
                if (inAuthor) {
                  currentAuthor.setCode(parser.nextText());
                } else if (inCategory) {
                  currentCategory.setCode(parser.nextText());
                } else if (inCollection) {
                  currentCollection.setCode(parser.nextText());
                } else if (inShelf) {
                  currentShelf.setCode(parser.nextText());
                } else if (inPublisher) {
                  currentPublisher.setCode(parser.nextText());
                } else if (inSeries) {
                  currentSeries.setCode(parser.nextText());
                }
              } else if ("firstName".equalsIgnoreCase(name)) {
                if (inAuthor) {
                  currentAuthor.setTitle(parser.nextText());
                }
              } else if ("lastName".equalsIgnoreCase(name)) {
                if (inAuthor) {
                  currentAuthor.setSubtitle(parser.nextText());
                }
              } else if ("type".equalsIgnoreCase(name)) {
                // type and value carry no flag and always go to currentIdentifier. Outside an
                // identifier that field is null, and the failure is swallowed by the catch.
                currentIdentifier.setType(parser.nextText());
              } else if ("value".equalsIgnoreCase(name)) {
                currentIdentifier.setValue(parser.nextText());
              }
            } catch (Exception e) {
              // an element that cannot be read is skipped
            }
            break;

          case XmlPullParser.END_TAG:
            if ("book".equalsIgnoreCase(name)) {
              // Without updateExisting every book is saved as new. With it, a book already in the
              // library, by title, is not saved again. A failed save or a cancel ends the
              // transaction and stops the import.
              if (isCancelled() || ! updateExisting || ! bookDao.loadEntity((DatabaseEntity) currentBook)) {
                if (isCancelled() || ! bookDao.save(currentBook, false)) {
                  bookDao.endTransaction();
                  closeStreams();
                  return ERROR_UPDATE_DB;
                }
              }
            } else if ("authors".equalsIgnoreCase(name)) {
              // An empty wrapper leaves the new book's field unset.
              if (authors.size() > 0) {
                currentBook.setAuthors(authors);
              }
            } else if ("author".equalsIgnoreCase(name)) {
              // Ending an item clears its flag and its current field, so a later name tag cannot
              // reach a finished item.
              if (currentAuthor != null) {
                authors.add(currentAuthor);
                inAuthor = false;
                currentAuthor = null;
              }

            } else if ("publisher".equalsIgnoreCase(name)) {
              if (currentPublisher != null) {
                currentBook.setPublisher(currentPublisher);
                inPublisher = false;
                currentPublisher = null;
              }

            } else if ("identifiers".equalsIgnoreCase(name)) {
              if (identifiers.size() > 0) {
                currentBook.setIdentifiers(identifiers);
              }
            } else if ("identifier".equalsIgnoreCase(name)) {
              if (currentIdentifier != null) {
                identifiers.add(currentIdentifier);
                currentIdentifier = null;
              }

            } else if ("series".equalsIgnoreCase(name)) {
              if (currentSeries != null) {
                currentBook.setSeries(currentSeries);
                inSeries = false;
                currentSeries = null;
              }

            } else if ("collections".equalsIgnoreCase(name)) {
              if (collections.size() > 0) {
                currentBook.setCollections(collections);
              }
            } else if ("collection".equalsIgnoreCase(name)) {
              if (currentCollection != null) {
                collections.add(currentCollection);
                inCollection = false;
                currentCollection = null;
              }

            } else if ("categories".equalsIgnoreCase(name)) {
              if (categories.size() > 0) {
                currentBook.setCategories(categories);
              }
            } else if ("category".equalsIgnoreCase(name)) {
              if (currentCategory != null) {
                categories.add(currentCategory);
                inCategory = false;
                currentCategory = null;
              }

            } else if ("shelves".equalsIgnoreCase(name)) {
              if (shelves.size() > 0) {
                currentBook.setShelves(shelves);
              }
            } else if ("shelf".equalsIgnoreCase(name)) {
              if (currentShelf != null) {
                shelves.add(currentShelf);
                inShelf = false;
                currentShelf = null;
              }

            } else if ("personal".equalsIgnoreCase(name)) {
              if (currentPersonal != null) {
                currentBook.setPersonal(currentPersonal);
              }
            }
            break;
          default:
            break;
        }
        event = parser.next();
      }
      // The commit happens only after the whole document has parsed and every book has saved.
      bookDao.commitTransaction();
      closeStreams();

    } catch (EntityException e) {
      bookDao.endTransaction();
      closeStreams();
      return ERROR_PROCESSING_BOOK;
    } catch (Exception e) {
      bookDao.endTransaction();
      closeStreams();
      return ERROR_INCORRECT_FILE;
    }

    return XmlImportManager.SUCCESS;
  }

  /**
   * The text is trimmed and must fully match dateCheckPattern before it is parsed with dateFormat.
   * Text that does not match, or fails to parse, gives null, so the date is left unset instead of
   * aborting the book.
   */
  private Date parseDate(String tagValue) {
    tagValue = StringUtils.trim(tagValue);
    Date result = null;
    if (Pattern.compile(dateCheckPattern).matcher(tagValue).matches()) {
      SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
      try {
        result = sdf.parse(tagValue);
      } catch (ParseException e) {
        // result is already null
      }
    }
    return result;
  }

  /**
   * The reader is closed first. Each failure is ignored so that the input stream close is still
   * attempted.
   */
  private void closeStreams() {
    if (reader != null) {
      try {
        reader.close();
      } catch (IOException e) {
        // inputStream cannot be null here
        // and it will be closed by reader.close() as well
      }
    }
    if (inputStream != null) {
      try {
        inputStream.close();
      } catch (IOException e) {
        // inputStream cannot be null here
        // and it will be closed by reader.close() as well
      }
    }
  }

  @Override
  protected final Object doInBackground(Object... params) {
    return importBooks(params);
  }

  @Override
  protected final void onCancelled() {
    // AsyncTask calls this instead of onPostExecute, so owner gets neither done nor error from a
    // cancelled task. The background loop sees isCancelled at the next book end tag, ends the
    // transaction and returns.
    closeStreams();
    super.onCancelled();
  }

  @Override
  protected final void onPreExecute() {
    owner.notifyProgress(-1);
  }

  @Override
  protected final void onProgressUpdate(final Object... values) {
    Integer[] progress = (Integer[]) values;
    // The percentage is computed as in the export. For example, {3, 12} gives 25, and a negative
    // value such as -1 passes straight through.
    if (progress[0] >= 0) {
      double count = progress[0] * 100.00 / progress[1];
      owner.notifyProgress((int) count);
    } else {
      owner.notifyProgress(progress[0]);
    }
  }

  @Override
  protected final void onPostExecute(final Object result) {
    final Integer res = (Integer) result;
    // SUCCESS is unboxed to 0, which is why every error code must be non-zero.
    if (res.intValue() == XmlImportManager.SUCCESS) {
      owner.notifyDone();
    } else {
      owner.notifyError(res);
    }
  }
}
