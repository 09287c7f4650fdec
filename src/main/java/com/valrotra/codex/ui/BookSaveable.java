package com.valrotra.codex.ui;

import com.valrotra.codex.entity.Book;

/**
 * Interface applied to fragments which can handle persisting updates from the
 * edit form.
 * 
 */
public interface BookSaveable extends BookAwareFragment {
	/**
	 * Extract form values in the edit fragment into a book.
	 * 
	 * @param book
	 *            the object to set the form values from.
	 * @return true if the form values were written into the book.
	 */
	boolean saveBook(Book book);
}
