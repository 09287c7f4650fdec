/*
 * Click handler for row checkboxes. It copies the checkbox's new checked state onto the ListItem
 * stored as the checkbox's tag, which keeps the selection in the list data rather than in the
 * view.
 */
package com.valrotra.codex.adapter;

import android.view.View;
import android.widget.CheckBox;

final class CheckBoxListener implements View.OnClickListener {

	final SelectableEntityAdapter adapter;

	CheckBoxListener(final SelectableEntityAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(final View v) {
		final CheckBox cb = (CheckBox) v;
		final ListItem item = (ListItem) cb.getTag();
		item.setSelected(cb.isChecked());
	}
}
