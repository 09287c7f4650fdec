package com.valrotra.codex;

import android.view.View;

/**
 * Listener for empty button clicks during search.
 */
final class BookSearchEmptyClickListener implements View.OnClickListener {

    private final BookSearchActivity activity;

    BookSearchEmptyClickListener(BookSearchActivity a) {
        activity = a;
    }

    /**
     * Has no effect. BookSearchItemClickListener puts it on the search button once a result
     * download starts.
     */
    @Override
    public final void onClick(View v) {
    }

}
