/*
 * Renders web search results from ListItems that wrap a WebBook, using the same row layout as
 * stored books. The text fields come straight from the web book. The cover is loaded by
 * ImageLoader from the thumbnail address, or set to the launcher icon when there is none. Rows are
 * recycled through a WebBookViewHolder tag.
 */
package com.valrotra.codex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrotra.common.StringUtils;
import com.valrotra.codex.R;
import com.valrotra.codex.api.WebBook;
import com.valrotra.codex.utils.ImageLoader;

import java.util.List;

public final class WebBookAdapter extends BaseListAdapter {

	public WebBookAdapter(final Context context, final List objects,
			final LayoutInflater inflater) {
		super(context, R.layout.list_item_book, R.id.textViewTitle, objects,
				inflater);
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		final ListItem item = (ListItem) getItem(position);

		View view;
		if (convertView == null) {
			view = getInflater().inflate(R.layout.list_item_book, null);

			final WebBookViewHolder viewHolder = new WebBookViewHolder();
			viewHolder.titleView = (TextView) view
					.findViewById(R.id.textViewTitle);
			viewHolder.subtitleView = (TextView) view
					.findViewById(R.id.textViewSubTitle);
			viewHolder.authorsView = (TextView) view
					.findViewById(R.id.textViewAuthors);
			viewHolder.coverView = (ImageView) view
					.findViewById(R.id.imageViewCover);
			view.setTag(viewHolder);
		} else {
			view = convertView;
		}

		final WebBook book = item.getWebBook();

		final WebBookViewHolder holder = (WebBookViewHolder) view.getTag();
		holder.titleView.setText(book.getTitle());
		holder.subtitleView.setText(book.getSubtitle());
		// Authors arrive as one ready-made string, unlike BookListAdapter, which joins name pairs
		// itself.
		holder.authorsView.setText(book.getAuthors());

		if (StringUtils.isNotEmpty(book.getThumbnail())) {
			// The image view's tag is updated on every bind, so a recycled row carries the current
			// book's thumbnail address rather than that of the book it showed before.
			holder.coverView.setTag(book.getThumbnail());
			ImageLoader.instance.load(book.getThumbnail(), holder.coverView);
		} else {
			holder.coverView.setImageResource(R.drawable.ic_launcher);
		}

		return view;
	}

}
