/*
 * Caches the name and date text views of a loan row for reuse.
 */
package com.valrotra.codex.adapter;

import android.widget.TextView;

final class LoanViewHolder {

	TextView nameView;

	TextView dateView;

	LoanViewHolder() {
		nameView = null;
		dateView = null;
	}

}
