/*
 * Caches the four child views of a book row so that a recycled row can be rebound without
 * searching its layout again.
 */
package com.valrotra.codex.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class BookViewHolder {

	TextView titleView;

	TextView subtitleView;

	TextView authorsView;

	ImageView coverView;

	BookViewHolder() {
		titleView = null;
		subtitleView = null;
		authorsView = null;
		coverView = null;
	}

}
