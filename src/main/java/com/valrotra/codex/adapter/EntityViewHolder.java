/*
 * Holds the name text view and the checkbox of an entity row. getCheckBox makes the checkbox
 * reachable from outside the package.
 */
package com.valrotra.codex.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

public final class EntityViewHolder {

	TextView titleView;

	CheckBox checkBox;

	public EntityViewHolder() {
		titleView = null;
		checkBox = null;
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}
}
