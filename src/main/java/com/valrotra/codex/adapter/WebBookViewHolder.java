/*
 * Caches the title, subtitle, authors and cover views of a web search row so a recycled row is
 * rebound without new lookups.
 */
package com.valrotra.codex.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class WebBookViewHolder {

	TextView titleView;

	TextView subtitleView;

	TextView authorsView;

	ImageView coverView;

	WebBookViewHolder() {
		titleView = null;
		subtitleView = null;
		authorsView = null;
		coverView = null;
	}

}
