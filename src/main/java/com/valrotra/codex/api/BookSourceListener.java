/*
 * Callbacks through which a BookSource delivers search results, a fetched book, a saved cover path
 * or an error code.
 */
package com.valrotra.codex.api;

import com.valrotra.codex.entity.Book;

import java.util.List;

public interface BookSourceListener {

    public void onError(int error);

    public void onCover(String path);

    public void onBooks(List books);

    public void onBook(Book book);

}
