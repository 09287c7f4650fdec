/*
 * Goes once over the books whose cover file was empty at start and fetches a cover for each from
 * the book web service. The service is the source's listener, so the work runs as a chain: next
 * picks a book and sends a request, and each callback either sends the follow-up request or calls
 * next again. There is only one request at a time, and book, coverUrl and index carry the state
 * between callbacks. Progress and the end of the search go to an optional ProgressListener.
 */
package com.valrotra.codex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valrotra.common.StringUtils;
import com.valrotra.codex.api.BookSource;
import com.valrotra.codex.api.BookSourceListener;
import com.valrotra.codex.api.GoogleBook;
import com.valrotra.codex.api.GoogleBooksSource;
import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Identifier;
import com.valrotra.codex.manage.ProgressListener;
import com.valrotra.codex.utils.EntityUtils;
import com.valrotra.codex.utils.FileStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Goes once over the books without a cover, looks each up on the book web service by its web id or
 * ISBN, and gives it the cover found there. Progress and the end go to the progress listener.
 */
public class FindCoversService extends Service implements BookSourceListener {

    private BookSource source;
    private BookDAO bookDao;
    /**
     * The ids are collected once in onStartCommand. index points at the book in progress and
     * starts at -1, so the first next() moves it to 0.
     */
    private final List<Long> ids = new ArrayList<>();
    private int index;
    private Book book;
    private String coverUrl;
    private ProgressListener listener;
    /**
     * started keeps later start commands from rebuilding the list. finished lets a listener set
     * late still hear of the end. cancelled makes next() return at once.
     */
    private boolean started;
    private boolean finished;
    private boolean cancelled;

    @Override
    public void onCreate() {
        super.onCreate();
        source = new GoogleBooksSource(this);
        source.setListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!started) {
            started = true;
            bookDao = new BookDAO(this);
            for (Object id : bookDao.findAllIds()) {
                if (StringUtils.isEmpty(bookDao.findBasic((Long) id).getCoverFile())) {
                    ids.add((Long) id);
                }
            }
            // next() must run only after ids is filled, or the search finishes with nothing to do.
            index = -1;
            next();
        }
        // If the process is killed, the search is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder(this);
    }

    /**
     * A listener set after the search ended is told so at once.
     */
    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
        if (finished && listener != null) {
            listener.onFinished();
        }
    }

    /**
     * Stops the search after the running request.
     */
    public void cancel() {
        cancelled = true;
        // A callback that still arrives after this calls next(), which returns at once.
        source.cancel();
    }

    /**
     * Looks up the next book, or ends the search.
     */
    private void next() {
        if (cancelled) {
            return;
        }
        index++;
        if (index >= ids.size()) {
            finished = true;
            bookDao.close();
            if (listener != null) {
                listener.onFinished();
            }
            return;
        }
        book = bookDao.findById(ids.get(index));
        if (listener != null) {
            // The count starts at 1, so the third of 12 books gives onProgress(3, 12, title).
            listener.onProgress(index + 1, ids.size(), book.getTitle());
        }
        String webId = null;
        if (book.getIdentifiers() != null) {
            for (Identifier identifier : (List<Identifier>) book.getIdentifiers()) {
                // If a book has several such identifiers, the last one wins.
                if ("GOOGLE_ID".equals(identifier.getType())) {
                    webId = identifier.getValue();
                }
            }
        }
        String isbn = EntityUtils.getIsbn13Raw(book.getIdentifiers());
        if (isbn == null) {
            isbn = EntityUtils.getIsbn10Raw(book.getIdentifiers());
        }
        // A web id is preferred to any ISBN, and ISBN-13 to ISBN-10. A book with neither is
        // skipped by calling next() directly.
        if (webId != null) {
            source.fetchBook(webId);
        } else if (isbn != null) {
            source.searchBooks(isbn, false);
        } else {
            next();
        }
    }

    @Override
    public void onBooks(List books) {
        if (books.isEmpty()) {
            next();
        } else {
            // Only the first search result is used, and it is fetched by its id to get its cover
            // URL.
            source.fetchBook(((GoogleBook) books.get(0)).getId());
        }
    }

    @Override
    public void onBook(Book found) {
        coverUrl = found.getCoverUrl();
        if (StringUtils.isEmpty(coverUrl)) {
            next();
        } else {
            source.fetchCover(coverUrl);
        }
    }

    @Override
    public void onCover(String path) {
        File cover = new FileStorage(this).createImageFile();
        // The downloaded file is moved into cover storage. If no file could be created or the move
        // fails, the book stays unchanged and the search goes on.
        if (cover != null && new File(path).renameTo(cover)) {
            book.setCoverFile(cover.getName());
            book.setCoverUrl(coverUrl);
            bookDao.updateCover(book);
        }
        next();
    }

    @Override
    public void onError(int error) {
        // Any failed request skips the book instead of ending the search.
        next();
    }
}
