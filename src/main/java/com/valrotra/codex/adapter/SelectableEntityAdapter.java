/*
 * Shows named entities as single-line rows, with a checkbox for multi-selection. Labeled entities
 * get a formatted name, and fall back to their code when that name is empty. Other entities show
 * their code directly. In selection mode each bound checkbox is tied to its ListItem, so clicks
 * write the selection back into the list data.
 */
package com.valrotra.codex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valrotra.common.StringUtils;
import com.valrotra.codex.R;
import com.valrotra.codex.entity.Labeled;
import com.valrotra.codex.settings.Preferences;
import com.valrotra.codex.utils.NameUtils;

import java.util.List;

public final class SelectableEntityAdapter extends BaseListAdapter {

	public SelectableEntityAdapter(final Context context, final List objects,
			final LayoutInflater inflater) {
		super(context, R.layout.list_item_entity, R.id.textViewName, objects,
				inflater);
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		final ListItem item = (ListItem) getItem(position);

		View view;
		if (convertView == null) {
			view = getInflater().inflate(R.layout.list_item_entity, null);

			final EntityViewHolder viewHolder = new EntityViewHolder();
			viewHolder.titleView = (TextView) view
					.findViewById(R.id.textViewName);
			viewHolder.checkBox = (CheckBox) view
					.findViewById(R.id.checkBoxSelected);
			view.setTag(viewHolder);
		} else {
			view = convertView;
		}

		final EntityViewHolder holder = (EntityViewHolder) view.getTag();
		if (item.getEntity() instanceof Labeled) {
			final Labeled labeled = (Labeled) item.getEntity();
			// A new Preferences object is created for every labeled row, so the first-name setting
			// is read again on each bind.
			final Preferences mSettings = new Preferences(getContext());
			String label = NameUtils.formatName(labeled.getTitle(),
					labeled.getSubtitle(), mSettings.isUseFirstName());
			// fall back to the code when no name can be built
			if (StringUtils.isEmpty(label)) {
				label = labeled.getCode();
			}

			holder.titleView.setText(label);
		} else {
			holder.titleView.setText(item.getEntity().getCode());
		}

		// Outside selection mode this block is skipped, and the checkbox keeps the visibility set
		// by the layout or by an earlier bind.
		if (isSelectionMode()) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(item.isSelected());
			// The tag is reset on every bind because the checkbox of a recycled row still points
			// at the item it showed before.
			holder.checkBox.setTag(item);
			holder.checkBox.setOnClickListener(new CheckBoxListener(this));
		}

		return view;
	}
}
