/*
 * Caches the name and price text views of a store row.
 */
package com.valrotra.codex.adapter;

import android.widget.TextView;

final class StoreViewHolder {

	TextView nameView;

	TextView priceView;

	StoreViewHolder() {
		nameView = null;
		priceView = null;
	}

}
