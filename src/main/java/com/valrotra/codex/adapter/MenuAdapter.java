/*
 * Draws the navigation menu from an array of MenuEntry. Entries whose icon is Integer.MIN_VALUE
 * become disabled group headers. The others become rows with the icon at the title's left and,
 * when counted, a number beside the title. The number comes from the entry's picker-mode data
 * access class when one is set, and otherwise from a BookDAO count chosen by the entry's filter.
 * Every call inflates a fresh view and ignores convertView.
 */
package com.valrotra.codex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrotra.codex.R;
import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.database.CodexDataAccess;

public final class MenuAdapter extends BaseListAdapter {

	public MenuAdapter(final Context context, final MenuEntry[] objects,
			final LayoutInflater inflater) {
		super(context, objects, inflater);
	}

	// instantiates the item's data access class and asks it for its count
	private int queryCustomCount(final MenuEntry item) {
		int count = 0;
		try {
			// Any exception from the reflection, the constructor or count() leaves the count at 0,
			// so a failing counter shows 0 instead of breaking the row.
			final CodexDataAccess dao = (CodexDataAccess) item.getCounter()
					.getDaoClass().getDeclaredConstructor(Context.class)
					.newInstance(getContext());
			count = dao.count();
			dao.close();
		} catch (final Exception e) {
			count = 0;
		}
		return count;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		final MenuEntry item = (MenuEntry) getItem(position);

		View view;
		// an item without icon is a group header
		if (item.getIconRes() == Integer.MIN_VALUE) {
			view = getInflater().inflate(R.layout.menu_item_group, null);
			view.setTag(item);
			// Headers are disabled, unclickable and unfocusable so they cannot be picked like
			// normal entries.
			view.setEnabled(false);
			view.setClickable(false);
			view.setFocusable(false);
		} else {
			int layout;
			if (item.isCounted()) {
				layout = R.layout.menu_item_entry_count;
			} else {
				layout = R.layout.menu_item_entry;
			}
			view = getInflater().inflate(layout, null);
			view.setTag(item);
		}

		final TextView title = (TextView) view
				.findViewById(R.id.textViewTitle);
		title.setText(item.getTitleRes());

		if (item.isCounted()) {
			int count;
			if (item.getCounter() != null) {
				count = queryCustomCount(item);
			} else {
				final BookDAO dao = new BookDAO(getContext());
				if (item.getFilter() != null) {
					final FilterType ft = item.getFilter();
					// For example, an entry built with FilterType.LOAN shows countOnLoan().
					// Filters with no case here, such as NONE, SCAN or SEARCH, fall through to
					// dao.count().
					switch (ft) {
					case FAVORITE:
						count = dao.countFavorites();
						break;
					case LOAN:
						count = dao.countOnLoan();
						break;
					case WISHLIST:
						count = dao.countWishlisted();
						break;
					case READ:
						count = dao.countRead();
						break;
					case UNREAD:
						count = dao.countUnread();
						break;
					case SIGNED:
						count = dao.countSigned();
						break;
					case MINE:
						count = dao.countOwned();
						break;
					case NOT_MINE:
						count = dao.countNotOwned();
						break;
					default:
						count = dao.count();
						break;
					}
				} else {
					count = dao.count();
				}
				dao.close();
			}

			final TextView countText = (TextView) view
					.findViewById(R.id.textViewCount);
			countText.setText(String.valueOf(count));
		}

		// Group headers skip this step, because their icon field holds the MIN_VALUE marker rather
		// than a drawable.
		if (item.getIconRes() != Integer.MIN_VALUE) {
			title.setCompoundDrawablesWithIntrinsicBounds(getContext()
					.getResources().getDrawable(item.getIconRes()), null, null,
					null);
		}
		return view;
	}

}
