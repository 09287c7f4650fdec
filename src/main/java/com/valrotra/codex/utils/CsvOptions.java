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
