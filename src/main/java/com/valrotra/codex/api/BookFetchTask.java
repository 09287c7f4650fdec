/*
 * Downloads one volume's JSON on a background thread and turns it into a Book with
 * GoogleBookParser. It then reports back to the owning GoogleBooksSource on the UI thread.
 * doInBackground takes the URL as its first parameter and passes its result to onPostExecute.
 * onPostExecute clears the owner's loading flag and fetchTask reference, then notifies the owner
 * of the book or of ERROR_BOOK.
 */
package com.valrotra.codex.api;

import android.os.AsyncTask;

import com.valrotra.codex.entity.Book;
import com.valrotra.codex.settings.Preferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

final class BookFetchTask extends AsyncTask {

    private final Preferences settings;
    final GoogleBooksSource owner;

    public BookFetchTask(GoogleBooksSource owner, Preferences settings) {
        super();
        this.owner = owner;
        this.settings = settings;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        String url = (String) params[0];
        return downloadBook(url);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Book book = (Book) result;
        // The flag and task reference are reset before notifying. If the listener starts another
        // fetch from its callback, the new fetchTask is therefore not wiped out afterwards.
        owner.setLoading(false);
        owner.fetchTask = null;
        if (book != null) {
            owner.notifyBook(book);
        } else {
            owner.notifyError(BookSource.ERROR_BOOK);
        }
    }

    /**
     * Lines are appended without separators, which JSON parsing tolerates. Any failure is
     * swallowed and yields null, which onPostExecute reports as ERROR_BOOK: a bad URL, an I/O
     * error, or a response that is not a JSON object.
     */
    private Book downloadBook(String... sUrl) {
        Book ret = null;
        // The reader is closed also when reading fails.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(sUrl[0]).openStream()))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            String json = builder.toString();
            GoogleBookParser parser = new GoogleBookParser(json, settings);
            ret = parser.toBook();
        } catch (Exception ignore) {
        }
        return ret;
    }
}
