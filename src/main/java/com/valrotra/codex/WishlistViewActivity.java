/*
 * Shows one wishlist entry read-only, loaded by id from StoreDAO together with its store and
 * coordinate. The edit item opens WishlistEditActivity with request code 1 and reloads the entry
 * when it returns OK. The delete item asks for confirmation, and onDialogButtonClicked removes the
 * entry. The id, entry and coordinate are carried across a recreation through the saved state.
 */
package com.valrotra.codex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.valrotra.codex.database.StoreDAO;
import com.valrotra.codex.entity.Store;
import com.valrotra.codex.entity.Wishlist;
import com.valrotra.codex.location.Coordinate;
import com.valrotra.codex.settings.Preferences;
import com.valrotra.codex.ui.dialog.ConfirmDialog;
import com.valrotra.codex.ui.dialog.DialogListener;
import com.valrotra.codex.ui.dialog.MessageDialog;
import com.valrotra.codex.utils.EntityUtils;

public class WishlistViewActivity extends SherlockFragmentActivity implements DialogListener {
	private Wishlist wishlist;
	private TextView priceView;
	private TextView productView;
	private TextView nameView;
	private TextView storeAddressView;
	private TextView webView;
	private Preferences preferences;
	private Coordinate coordinate;
	private TextView latitudeView;
	private TextView longitudeView;
	private Long wishlistId;
	private StoreDAO storeDao;

	/**
	 * Leaves everything untouched without an entry. A store-less entry keeps the previous store
	 * texts, while a null coordinate clears the coordinate views; the price is formatted with
	 * formatPrice's flag set to true.
	 */
	private void populateViews() {
		if (wishlist != null) {
			productView.setText(wishlist.getWebAddress());
			priceView.setText(EntityUtils.formatPrice(wishlist.getPrice(), true));
			final Store store = wishlist.getStore();
			if (store != null) {
				nameView.setText(store.getCode());
				storeAddressView.setText(store.getAddress());
				webView.setText(store.getWebAddress());
			}
			if (coordinate != null) {
				latitudeView.setText(coordinate.formatLatitude(preferences.getCoordinateFormat()));
				longitudeView.setText(coordinate.formatLongitude(preferences.getCoordinateFormat()));
			} else {
				latitudeView.setText(null);
				longitudeView.setText(null);
			}
		}
	}

	/**
	 * Needs an id. The coordinate is derived from the store only when both latitude and longitude
	 * are set, before populateViews draws it.
	 */
	private void loadWishlist() {
		if (wishlistId != null) {
			wishlist = storeDao.findWishlist(wishlistId);
			final Store store = wishlist.getStore();
			if (store != null && store.getLatitude() != null && store.getLongitude() != null) {
				coordinate = new Coordinate(store.getLatitude(), store.getLongitude());
			} else {
				coordinate = null;
			}
			populateViews();
		}
	}

	@Override
	public final void onDialogDismissed(final int dialogId) {
	}

	@Override
	public final void onDialogButtonClicked(final DialogInterface dialog, final int dialogId, final int which, final String tag) {
		// Button value 1 from the delete confirmation deletes the loaded entry. Success closes the
		// screen with RESULT_OK, and a failure shows an error dialog without closing.
		switch (which) {
		case 1:
			if (wishlist != null) {
				if (storeDao.deleteWishlist(wishlist)) {
					Toast.makeText(this, R.string.wishlist_deleted, Toast.LENGTH_LONG).show();
					setResult(RESULT_OK);
					finish();
				} else {
					MessageDialog.show(getString(R.string.error), getString(R.string.wishlist_not_deleted), 
							getSupportFragmentManager(), "noDeleteEntryDialog");
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case 1:
			// Only an OK return from the editor reloads the entry, and RESULT_OK is also set so
			// this screen reports the change to its own caller.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				loadWishlist();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_wishlist_view);
		preferences = new Preferences(this);
		storeDao = new StoreDAO(this);
		nameView = (TextView) findViewById(R.id.textViewStoreName);
		priceView = (TextView) findViewById(R.id.textViewPrice);
		productView = (TextView) findViewById(R.id.textViewProductAddress);
		storeAddressView = (TextView) findViewById(R.id.textViewStoreAddress);
		webView = (TextView) findViewById(R.id.textViewStoreWebAddress);
		latitudeView = (TextView) findViewById(R.id.textViewLatitude);
		longitudeView = (TextView) findViewById(R.id.textViewLongitude);
		// gather extras
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without a wishlist_id extra, getLong returns 0, which is then looked up as an id.
			wishlistId = extras.getLong("wishlist_id");
			loadWishlist();
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.view_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		storeDao.close();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// val starts true, so only the fallback branch takes the superclass result.
		boolean val = true;
		final int id = item != null ? item.getItemId() : 0;
		if (id == R.id.item_edit ) {
			final Intent intent = new Intent(this, WishlistEditActivity.class);
			// Passes the id as a long under wishlist_id, which puts the edit screen in update
			// mode; request code 1 matches onActivityResult.
			intent.putExtra("wishlist_id", wishlistId.longValue());
			startActivityForResult(intent, 1);
		} else if (id == R.id.item_delete) {
			// Uses dialog id 1; the answer arrives in onDialogButtonClicked.
			ConfirmDialog.show(getString(R.string.delete), getString(R.string.wishlist_delete_question), false, 
					1, getSupportFragmentManager(), "deleteEntryDialog");
		} else if (id == android.R.id.home) {
			final Intent intent = new Intent(this, CodexActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			val = super.onOptionsItemSelected(item);
		}
		return val;
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		wishlistId = savedInstanceState.getLong("wishlistIDKey");
		// The saved entry and coordinate are shown as they were, without a new database read.
		wishlist = savedInstanceState.getParcelable("wishlistKey");
		coordinate = savedInstanceState.getParcelable("coordinateKey");
		populateViews();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		outState.putLong("wishlistIDKey", wishlistId);
		outState.putParcelable("wishlistKey", wishlist);
		outState.putParcelable("coordinateKey", coordinate);
		super.onSaveInstanceState(outState);
	}
}
