package com.valrotra.codex.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valrotra.common.StringUtils;
import com.valrotra.codex.adapter.FilterType;
import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.database.CodexDataAccess;
import com.valrotra.codex.entity.NamedEntity;
import com.valrotra.codex.exception.EntityException;

import java.util.List;

/**
 * The options of the import and export screens, and the books of the list a screen was opened
 * from.
 */
public final class CsvOptions {

    /**
     * Value separators, in the order of R.array.csvValueSeparator.
     */
    public static final char[] VALUE_SEPARATORS = {',', ';', '\t', '|'};

    /**
     * Quote characters, in the order of R.array.csvQuoteChar.
     */
    public static final char[] QUOTE_CHARS = {'"', '\''};

    /**
     * Date patterns, in the order of R.array.csvDateFormats.
     */
    public static final String[] DATE_FORMATS = {"yyyy-MM-dd", "dd/MM/yyyy", "MM/dd/yyyy", "dd.MM.yyyy"};

    /**
     * The text a date of the pattern at the same index has.
     */
    public static final String[] DATE_REGEXES = {"\\d{4}-\\d{2}-\\d{2}", "\\d{2}/\\d{2}/\\d{4}",
            "\\d{2}/\\d{2}/\\d{4}", "\\d{2}\\.\\d{2}\\.\\d{4}"};

    /**
     * The book field of each entry of R.array.bookFieldsList, named by its column; the first entry
     * ignores a value.
     */
    public static final String[] columnKeys = {"ignoreValue", "book_title", "book_subtitle", "author_name",
            "publisher_name", "identifier_type", "book_publish_date", "book_description", "book_edition",
            "book_language", "book_page_count", "book_print_type", "book_cover_url", "series_name",
            "collection_name", "category_name", "shelf_name", "personal_notes", "personal_favorite",
            "personal_own_it", "personal_signed", "personal_read", "personal_date_start", "personal_date_end",
            "personal_times_read", "personal_rating"};

    private CsvOptions() {
    }

    /**
     * The ids of the books of a list: those of an entity when a data access class and an entity
     * are given, else those of the filter, else those matching the search text, else all books.
     */
    public static List<Long> queryBookIds(SQLiteDatabase database, BookDAO bookDao, Class daoClass,
            NamedEntity entity, FilterType filter, String search) {
        if (daoClass != null && entity != null) {
            try {
                CodexDataAccess dao = (CodexDataAccess) daoClass
                        .getDeclaredConstructor(Context.class, SQLiteDatabase.class)
                        .newInstance(bookDao.getContext(), database);
                return dao.queryNamed(entity);
            } catch (Exception e) {
                throw new EntityException("Error instantiating the DAO for the book listing", e);
            }
        }
        switch (filter == null ? FilterType.NONE : filter) {
            case FAVORITE:
                return bookDao.findFavorites();
            case LOAN:
                return bookDao.findOnLoan();
            case WISHLIST:
                return bookDao.findWishlisted();
            case READ:
                return bookDao.findRead();
            case UNREAD:
                return bookDao.findUnread();
            case SIGNED:
                return bookDao.findSigned();
            case MINE:
                return bookDao.findOwned();
            case NOT_MINE:
                return bookDao.findNotOwned();
            default:
                return StringUtils.isNotEmpty(search) ? bookDao.search(search) : bookDao.findAllIds();
        }
    }
}
