/*
 * Lists the stores where a book is wished for, and opens the wishlist screens to view or add
 * entries. The tab registers with the host on attach and reports itself ready once its view
 * exists. setBook then records the book id and reloads the list from the database. The stored id
 * is what the add action passes on. A successful return from either child screen reports the tab
 * ready again and passes a result up to the activity's own caller.
 */
package com.valrotra.codex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.valrotra.codex.R;
import com.valrotra.codex.WishlistEditActivity;
import com.valrotra.codex.WishlistViewActivity;
import com.valrotra.codex.adapter.ListItem;
import com.valrotra.codex.adapter.StoreAdapter;
import com.valrotra.codex.database.StoreDAO;
import com.valrotra.codex.entity.Book;
import com.valrotra.codex.entity.Wishlist;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab listing the stores where the book is wished for, cheapest first. The host must implement
 * BookViewer.
 */
public class BookWishlistViewFragment extends SherlockListFragment implements BookAwareFragment {

	/**
	 * Set by setBook. The add action reads it, so setBook must have run before the menu item is
	 * used.
	 */
	private Long bookId;

	private BookViewer host;

	public BookWishlistViewFragment() {
		// The retained instance keeps bookId across a configuration change.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public final void setBook(final Book book) {
		bookId = book.getId();
		// Each reload opens and closes its own DAO. Every row pairs a store with its wishlist
		// entry, so a click can reach the entry.
		final StoreDAO storeDao = new StoreDAO(getSherlockActivity());
		final List<ListItem> items = new ArrayList<ListItem>();
		for (final Wishlist wishlist : storeDao.listWishlists(bookId)) {
			items.add(new ListItem(wishlist.getStore(), wishlist));
		}
		storeDao.close();
		setListAdapter(new StoreAdapter(getSherlockActivity(), items,
				(LayoutInflater) getSherlockActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)));
	}

	@Override
	public final String getTabId() {
		return "tabWishlistView";
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		host = (BookViewer) activity;
		host.registerTab(this);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedState) {
		return inflater.inflate(R.layout.fragment_book_wishlist_view, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedState) {
		super.onViewCreated(view, savedState);
		if (host != null) {
			host.onTabReady(this);
		}
	}

	@Override
	public void onListItemClick(final ListView list, final View view, final int position, final long id) {
		// The row's relation is the Wishlist entry stored when setBook filled the list.
		final Wishlist wishlist = (Wishlist) ((ListItem) list.getAdapter().getItem(position)).getRelation();
		final Intent intent = new Intent(getSherlockActivity(), WishlistViewActivity.class);
		intent.putExtra("wishlist_id", wishlist.getId().longValue());
		// Request code 2 views an entry and 1 adds one; the result handler treats both alike.
		startActivityForResult(intent, 2);
	}

	@Override
	public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item) {
		if (item != null && item.getItemId() == R.id.item_new) {
			final Intent intent = new Intent(getSherlockActivity(), WishlistEditActivity.class);
			intent.putExtra("book_id", bookId.longValue());
			startActivityForResult(intent, 1);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// An added, edited or deleted entry changes the list and the book's wishlist count.
		if (resultCode == Activity.RESULT_OK) {
			host.onTabReady(this);
			// Result code 2 is passed to the activity that opened this book screen.
			getSherlockActivity().setResult(2);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
