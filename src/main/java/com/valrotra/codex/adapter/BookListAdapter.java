/*
 * Renders book rows where each list element is an IdItem holding only a book id. For each row,
 * getView loads the book from the database and fills in the title, subtitle, authors and cover.
 * Row views are reused through a BookViewHolder stored as the view's tag, so findViewById runs
 * only when a new row is inflated.
 */
package com.valrotra.codex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrotra.common.StringUtils;
import com.valrotra.codex.R;
import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.settings.Preferences;
import com.valrotra.codex.utils.BitmapUtils;
import com.valrotra.codex.utils.EntityUtils;
import com.valrotra.codex.utils.FileStorage;

import java.io.File;
import java.util.List;

public final class BookListAdapter extends BaseListAdapter {

	/**
	 * Supplies the first-name setting that EntityUtils.joinNamePairs uses to order each author's
	 * name on the authors line.
	 */
	private final Preferences settings;

	public BookListAdapter(final Context context, final List objects,
			final LayoutInflater inflater) {
		super(context, R.layout.list_item_book, R.id.textViewTitle, objects,
				inflater);
		settings = new Preferences(context);
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		final IdItem item = (IdItem) getItem(position);

		View view;
		if (convertView == null) {
			view = getInflater().inflate(R.layout.list_item_book, null);

			final BookViewHolder viewHolder = new BookViewHolder();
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

		if (item != null) {
			// A DAO is opened and closed for every row that is bound, so each bind costs one
			// database lookup by id on the calling thread.
			final BookDAO dao = new BookDAO(getContext());
			final Book book = dao.findBasic(item.getId());
			dao.close();

			// The holder comes from the tag set when the row was first inflated. A recycled
			// convertView is cast on the assumption that it carries a BookViewHolder.
			final BookViewHolder holder = (BookViewHolder) view.getTag();
			holder.titleView.setText(book.getTitle());
			holder.subtitleView.setText(book.getSubtitle());
			holder.authorsView.setText(EntityUtils.joinNamePairs(
					book.getAuthors(), settings.isUseFirstName()));

			// A book with no cover file name, or whose file is gone, shows the launcher icon.
			if (StringUtils.isNotEmpty(book.getCoverFile())) {
				final FileStorage fs = new FileStorage(getContext());
				final File coverFile = new File(fs.getCoversDirectory(), book.getCoverFile());
				if (coverFile.exists()) {
					// The cover is read from the covers directory and decoded at a size derived
					// from the display metrics, on the calling thread.
					final Bitmap bm = BitmapUtils.decodeScaled(coverFile.getAbsolutePath(),
							getContext().getResources().getDisplayMetrics());
					holder.coverView.setImageBitmap(bm);
				} else {
					holder.coverView.setImageResource(R.drawable.ic_launcher);
				}
			} else {
				holder.coverView.setImageResource(R.drawable.ic_launcher);
			}
		}

		return view;
	}

}
