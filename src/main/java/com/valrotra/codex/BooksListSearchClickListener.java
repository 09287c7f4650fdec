/*
 * Opens a new books list filtered by the typed search text when the search button is clicked.
 */
package com.valrotra.codex;

import android.content.Intent;
import android.view.View;

import com.valrotra.common.StringUtils;
import com.valrotra.codex.adapter.FilterType;

/**
 * Listener for the search button click
 */
final class BooksListSearchClickListener implements View.OnClickListener {

    private final BooksListActivity activity;

    BooksListSearchClickListener(BooksListActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View v) {
        String searchText = StringUtils.getText(activity.searchEditText);
        // Blank text does nothing, so no list opens for an empty search.
        if (StringUtils.isNotEmpty(searchText)) {
            Intent intent = new Intent(activity, BooksListActivity.class);
            intent.putExtra("menuOptionFlag", FilterType.SEARCH);
            intent.putExtra("searchTermKey", searchText);
            // The new list gets the SEARCH filter and the term under the keys menuOptionFlag and
            // searchTermKey, and is started for a result with request code 2.
            activity.startActivityForResult(intent, 2);
        }
    }
}
