package com.valrotra.codex.service;

import android.os.Binder;

/**
 * Hands the bound {@link BookDownloadService} to the search screen.
 */
public class BookSearchBinder extends Binder {

    private final BookDownloadService service;

    public BookSearchBinder(BookDownloadService service) {
        this.service = service;
    }

    public BookDownloadService getService() {
        return service;
    }
}
