package com.valrotra.codex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valrotra.codex.api.BookSource;
import com.valrotra.codex.api.GoogleBooksSource;

/**
 * Keeps the book source of the online search for as long as the search screen needs it, so its
 * results outlive a rotation of the screen.
 */
public class BookDownloadService extends Service {

    private BookSource bookSource;

    @Override
    public void onCreate() {
        super.onCreate();
        bookSource = new GoogleBooksSource(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BookSearchBinder(this);
    }

    public BookSource getBookSource() {
        return bookSource;
    }

    /**
     * Stops the running request and drops the listener.
     */
    public void release() {
        bookSource.cancel();
        bookSource.setListener(null);
    }
}
