/*
 * Handles a book's single series, whose id lives in the book_series_id column of codex_book, and
 * finds a series' books through that column. assignSeries loads the series named by the book's id
 * field. saveSeries stores it and writes its id back onto the book. validateSeries deletes the
 * series once no book row names it. Results of the save and validate methods are combined into a
 * caller's success flag.
 */
package com.valrotra.codex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.DatabaseEntity;
import com.valrotra.codex.entity.NamedEntity;
import com.valrotra.codex.entity.Series;

import java.util.ArrayList;
import java.util.List;

public class SeriesDAO extends CodexDataAccess {

    public SeriesDAO(Context context) {
        super(context);
    }

    public SeriesDAO(Context context, SQLiteDatabase database) {
        super(context, database);
    }

    @Override
    public final int count() {
        return countRows("codex_series");
    }

    @Override
    public final List<Long> queryNamed(NamedEntity entity) {
        return loadBookIds("codex_book", "book_id",
                "book_series_id", entity.getId());
    }

    public final void assignSeries(Book book) {
        // Neither a null nor an unset id triggers a load, and a failed load also leaves the book's
        // series as it was.
        if ((book.getSeriesId() != null) && (book.getSeriesId() != DatabaseEntity.UNSET_ID)) {
            Series series = new Series(book.getSeriesId());
            if (loadEntity(series)) {
                book.setSeries(series);
            }
        }
    }

    public final boolean saveSeries(Book book, boolean success) {
        Series series = book.getSeries();
        if (series != null) {
            // & evaluates saveEntity even when success is already false, so the series is saved
            // regardless.
            success = success & saveEntity(series);
            // The series id is copied to the book only when all steps so far succeeded.
            if (success && series != null) {
                book.setSeries(series);
                book.setSeriesId(series.getId());
            }
        }
        return success;
    }

    /**
     * deleteEntity runs only when no book row refers to this series id.
     */
    public final boolean validateSeries(Book book, boolean success) {
        Series series = book.getSeries();
        if (series != null) {
            // Any book row still holding this series id, including the checked book's own row,
            // keeps the series.
            int amount = countRowsWhere("codex_book", "book_series_id", series.getId());
            if (amount == 0) {
                success = success & deleteEntity(series);
            }
        }
        return success;
    }

    @Override
    public final List<Series> findAll() {
        List<Series> seriesList = new ArrayList<>();

        final SQLiteDatabase database = getDatabase();
        // Ids are read sorted by series_name and each series is loaded by id. A null cursor
        // returns an empty list.
        final Cursor cursor = database.query("codex_series", new String[]{ "series_id" },
                null, null, null, null, "series_name");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Series series = new Series(cursor.getLong(0));
                series.loadById(database);
                seriesList.add(series);
            }
            cursor.close();
        }

        return seriesList;
    }
}
