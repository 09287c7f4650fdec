/*
 * Shows the app's main menu as a list and opens the screen behind a tapped entry. onViewCreated
 * builds the adapter from CodexActivity's shared menu items. A tap on an entry with a target class
 * starts either a counter-based list intent or a plain intent to that class with an optional
 * filter, for a result with request code 0. Any returned result makes the adapter redraw its rows.
 */
package com.valrotra.codex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.valrotra.codex.adapter.MenuAdapter;
import com.valrotra.codex.adapter.MenuEntry;
import com.valrotra.codex.utils.EntityUtils;

public final class CodexListFragment extends SherlockListFragment {

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request and result code leads to the redraw on the next line.
        super.onActivityResult(requestCode, resultCode, data);
        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
    }

    @Override
    public final void onListItemClick(ListView list, View view, int position,
            long id) {
        super.onListItemClick(list, view, position, id);
        MenuAdapter adapter = (MenuAdapter) list.getAdapter();
        MenuEntry item = (MenuEntry) adapter.getItem(position);
        // Entries without a target class do nothing when tapped.
        if (item.getTargetClass() != null) {
            Intent intent;
            // A counter takes precedence: its list intent comes from EntityUtils, and the entry's
            // filter is not added.
            if (item.getCounter() != null) {
                intent = EntityUtils.createListIntent(getSherlockActivity(), item.getCounter());
            } else {
                intent = new Intent(getSherlockActivity(), item.getTargetClass());
                if (item.getFilter() != null) {
                    intent.putExtra("menuOptionFlag", item.getFilter());
                }
            }
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        LayoutInflater inflater = (LayoutInflater) getSherlockActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MenuAdapter adapter = new MenuAdapter(getSherlockActivity(), CodexActivity.menuItems, inflater);
        this.setListAdapter(adapter);
        // With text filtering on, typing while the list has focus narrows the shown entries.
        getListView().setTextFilterEnabled(true);
    }
}
