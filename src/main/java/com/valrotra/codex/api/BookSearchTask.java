/*
 * Runs a book search request on a background thread and parses the response into a list of
 * GoogleBook summaries with GoogleBookParser.parseBooks. On the UI thread it clears the owning
 * GoogleBooksSource's loading flag and searchTask reference. It then passes the list to
 * notifyBooks, or reports ERROR_SEARCH.
 */
package com.valrotra.codex.api;

import android.os.AsyncTask;

import com.valrotra.codex.settings.Preferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

final class BookSearchTask extends AsyncTask {

    private final Preferences settings;
    final GoogleBooksSource owner;

    public BookSearchTask(GoogleBooksSource owner, Preferences settings) {
        super();
        this.owner = owner;
        this.settings = settings;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        String url = (String) params[0];
        return downloadBooks(url);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Only a null list counts as failure. An empty list goes to notifyBooks like any other
        // result; parseBooks returns one for zero hits or malformed items.
        List books = (List) result;
        owner.setLoading(false);
        owner.searchTask = null;
        if (books != null) {
            owner.notifyBooks(books);
        } else {
            owner.notifyError(BookSource.ERROR_SEARCH);
        }
    }

    /**
     * Any exception while opening, reading or parsing leaves ret null. Only the JSON constructor
     * can throw out of the parser, because parseBooks catches its own errors.
     */
    private List downloadBooks(String... sUrl) {
        List ret = null;
        // The reader is closed also when reading fails.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(sUrl[0]).openStream()))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            String json = builder.toString();
            GoogleBookParser parser = new GoogleBookParser(json, settings);
            ret = parser.parseBooks();
        } catch (Exception ignore) {
        }
        return ret;
    }
}
