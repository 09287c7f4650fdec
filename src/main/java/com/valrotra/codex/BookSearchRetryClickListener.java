package com.valrotra.codex;

import android.view.View;

/**
 * Listener for retry clicks that restarts the search.
 */
final class BookSearchRetryClickListener implements View.OnClickListener {

    private final BookSearchActivity activity;

    BookSearchRetryClickListener(BookSearchActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View v) {
        // Every click starts a new search.
        activity.startSearch();
    }

}
