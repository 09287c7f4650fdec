/*
 * A BookSource backed by the books web service. Each request method builds a URL, starts the
 * matching AsyncTask and marks the source loading. The task clears its own field and the loading
 * flag in onPostExecute and reports through the notify methods. The request methods and cancel
 * synchronize on the instance. The loading flag, the key switches and the request counters use a
 * separate lock. An API key is appended to alternate requests while the matching switch is on.
 */
package com.valrotra.codex.api;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class GoogleBooksSource extends BookSource {
    private static final String BOOKS_SERVER = "https://www.googleapis.com/books/v1/volumes";
    /**
     * The volumes address is a setting: the system property codex.booksServer, by default the web
     * service's.
     */
    private static String booksServer() {
        return System.getProperty("codex.booksServer", BOOKS_SERVER);
    }
    private static final String API_KEY = "YOUR_GOOGLE_BOOKS_API_KEY";
    /**
     * The counters are static, so alternation runs across all instances, while each instance
     * guards them with its own lock.
     */
    private static int searchCount = 0;
    private static int fetchCount = 0;

    private final Object lock = new Object();
    BookSearchTask searchTask;
    BookFetchTask fetchTask;
    CoverFetchTask coverTask;
    /**
     * The search key starts disabled and the fetch key enabled. The disable methods can only turn
     * them off.
     */
    private boolean searchKeyEnabled = false;
    private boolean fetchKeyEnabled = true;
    private boolean loading;

    public GoogleBooksSource(Context context) {
        super(context);
    }

    /**
     * Searches that are not by title get an isbn: prefix. The code is URL-encoded as UTF-8, so
     * code "978 0" with isTitle false gives "?q=isbn:978+0".
     */
    private static String buildSearchUrl(String code, boolean isTitle, boolean useKey) {
        StringBuilder builder = new StringBuilder(booksServer()).append("?q=");
        if (!isTitle) {
            builder.append("isbn:");
        }
        try {
            String escaped = URLEncoder.encode(code, "UTF-8");
            builder.append(escaped);
        } catch (UnsupportedEncodingException ignore) {
        }
        if (useKey) {
            builder.append("&key=").append(API_KEY);
        }
        return builder.toString();
    }

    // the API key is used on every other search request, while enabled
    private boolean shouldUseSearchKey() {
        boolean ret;
        synchronized (lock) {
            // Because of the post-increment, requests 0, 2, 4 go without a key and requests 1, 3,
            // 5 may carry one.
            int count = searchCount++;
            boolean enable = count % 2 != 0;
            ret = enable && searchKeyEnabled;
        }
        return ret;
    }

    // the API key is used on every other fetch request, while enabled
    private boolean shouldUseFetchKey() {
        boolean ret;
        synchronized (lock) {
            int count = fetchCount++;
            boolean enable = count % 2 != 0;
            ret = enable && fetchKeyEnabled;
        }
        return ret;
    }

    @Override
    public final synchronized void fetchBook(String id) {
        boolean useKey = shouldUseFetchKey();
        // The volume URL is the server address, a slash and the id, with the key as the only query
        // parameter.
        StringBuilder builder = new StringBuilder(booksServer()).append('/').append(id);
        if (useKey) {
            builder.append("?key=").append(API_KEY);
        }
        String url = builder.toString();
        fetchTask = new BookFetchTask(this, getSettings());
        fetchTask.execute(url);
        setLoading(true);
    }

    @Override
    public final synchronized void searchBooks(String code, boolean isTitle) {
        boolean useKey = shouldUseSearchKey();
        String url = buildSearchUrl(code, isTitle, useKey);
        searchTask = new BookSearchTask(this, getSettings());
        searchTask.execute(url);
        setLoading(true);
    }

    public final void setLoading(boolean loading) {
        synchronized (lock) {
            this.loading = loading;
        }
    }

    @Override
    public final synchronized void fetchCover(String url) {
        coverTask = new CoverFetchTask(this, getFileStore());
        coverTask.execute(url);
        setLoading(true);
    }

    /**
     * A cancelled AsyncTask does not run onPostExecute, so its task would not clear the loading
     * flag itself; the last step here does that. Clearing pending results ensures nothing from the
     * cancelled work is replayed to a later listener.
     */
    @Override
    public final synchronized void cancel() {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }
        if (coverTask != null) {
            coverTask.cancel(true);
            coverTask = null;
        }
        clearPending();
        setLoading(false);
    }

    @Override
    public final boolean isLoading() {
        boolean ret;
        synchronized (lock) {
            ret = loading;
        }
        return ret;
    }

    public final void disableSearchKey() {
        synchronized (lock) {
            searchKeyEnabled = false;
        }
    }

    public final void disableFetchKey() {
        synchronized (lock) {
            fetchKeyEnabled = false;
        }
    }

}
