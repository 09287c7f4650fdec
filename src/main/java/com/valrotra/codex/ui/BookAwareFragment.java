package com.valrotra.codex.ui;

import com.valrotra.codex.entity.Book;

/**
 * A tab of a book screen, identified by its tab id, that shows or edits the book a
 * {@link BookViewer} gives it.
 */
public interface BookAwareFragment {

    void setBook(Book book);

    String getTabId();
}
