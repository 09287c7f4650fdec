/*
 * Base ArrayAdapter for the package's lists. It keeps the LayoutInflater passed in by the caller
 * so subclasses can build row views through getInflater(), and it carries two boolean flags for
 * selection. The second constructor fixes the row layout to the menu entry layout and its title
 * text view, and is meant for arrays of SelectableItem.
 */
package com.valrotra.codex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import com.valrotra.codex.R;

import java.util.List;

public class BaseListAdapter extends ArrayAdapter {

	private LayoutInflater inflater;

	private boolean selectable;

	/**
	 * SelectableEntityAdapter.getView reads this flag to decide whether its rows show and bind
	 * their checkbox.
	 */
	private boolean selectionMode;

	public BaseListAdapter(final Context context, final int resource,
			final int textViewResourceId, final List objects,
			final LayoutInflater inflater) {
		super(context, resource, textViewResourceId, objects);

		this.inflater = inflater;
	}

	public BaseListAdapter(final Context context,
			final SelectableItem[] objects, final LayoutInflater inflater) {
		super(context, R.layout.menu_item_entry, R.id.textViewTitle, objects);

		this.inflater = inflater;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public void setSelectable(final boolean selectable) {
		this.selectable = selectable;
	}

	public void setSelectionMode(final boolean selectionMode) {
		this.selectionMode = selectionMode;
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}
}
