/*
 * Starts downloading the full record of a tapped search result, ignoring rows that carry no web
 * book.
 */
package com.valrotra.codex;

import android.view.View;
import android.widget.AdapterView;

import com.valrotra.codex.adapter.ListItem;
import com.valrotra.codex.adapter.WebBookAdapter;
import com.valrotra.codex.api.WebBook;

/**
 * Listener for individual search result clicks.
 */
final class BookSearchItemClickListener implements AdapterView.OnItemClickListener {

    private final BookSearchActivity activity;

    BookSearchItemClickListener(BookSearchActivity a) {
        activity = a;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public final void onItemClick(AdapterView resultAdapter, View v, int position, long id) {
        // The row is read from the activity's results list adapter, not from the AdapterView
        // passed in, so that list must hold a WebBookAdapter.
        ListItem listItem = (ListItem) ((WebBookAdapter) activity.resultsList.getAdapter()).getItem(position);
        WebBook webBook = listItem.getWebBook();
        if (webBook != null) {
            // An empty listener replaces the search button's action, so no new search starts while
            // the download runs.
            activity.searchButton.setOnClickListener(new BookSearchEmptyClickListener(activity));
            activity.showProgress();
            activity.invalidateOptionsMenu();
            activity.downloadBookById(webBook.getId());
        }
    }
}
