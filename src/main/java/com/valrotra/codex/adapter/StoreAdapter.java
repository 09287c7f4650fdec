/*
 * Renders one row per store for a wishlisted item, showing the store name from the item's entity
 * and the price from its relation. Rows are recycled through a StoreViewHolder kept as the view's
 * tag.
 */
package com.valrotra.codex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrotra.codex.R;
import com.valrotra.codex.entity.NamedEntity;
import com.valrotra.codex.entity.Wishlist;
import com.valrotra.codex.utils.EntityUtils;

import java.util.List;

public final class StoreAdapter extends BaseListAdapter {

	public StoreAdapter(final Context context, final List objects,
			final LayoutInflater inflater) {
		super(context, R.layout.list_item_store, R.id.textViewName, objects,
				inflater);
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		final ListItem item = (ListItem) getItem(position);

		View view;
		if (convertView == null) {
			view = getInflater().inflate(R.layout.list_item_store, null);

			final StoreViewHolder viewHolder = new StoreViewHolder();
			viewHolder.nameView = (TextView) view
					.findViewById(R.id.textViewName);
			viewHolder.priceView = (TextView) view
					.findViewById(R.id.textViewPrice);
			view.setTag(viewHolder);
		} else {
			view = convertView;
		}

		final NamedEntity store = item.getEntity();
		// Items must come from ListItem's entity-and-relation constructor with a Wishlist
		// relation. That constructor is the only one that sets a relation.
		final Wishlist wishlist = (Wishlist) item.getRelation();

		final StoreViewHolder holder = (StoreViewHolder) view.getTag();
		// The store's code is what the row shows as its name.
		holder.nameView.setText(store.getCode());
		holder.priceView.setText(EntityUtils.formatPrice(wishlist.getPrice(),
				true));

		return view;
	}

}
