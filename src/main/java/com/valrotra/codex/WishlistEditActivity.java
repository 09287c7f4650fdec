/*
 * Edits a wishlist entry that links a book to a store, with store name, addresses, price and
 * optional coordinates. onCreate chooses insert or update mode from the intent extras and loads an
 * existing entry, while onActivityResult swaps in a store picked from a list. The location
 * callbacks fill the shared coordinate field, and a network fix or an unavailable network provider
 * is followed by a GPS request. saveWishlist turns the form into a Store and a Wishlist through
 * buildStore and buildWishlist and writes both inside one StoreDAO transaction. Non-private fields
 * and the static helpers serve the listener classes in this package.
 */
package com.valrotra.codex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.valrotra.codex.database.StoreDAO;
import com.valrotra.codex.entity.DatabaseEntity;
import com.valrotra.codex.entity.Store;
import com.valrotra.codex.entity.Wishlist;
import com.valrotra.codex.location.Coordinate;
import com.valrotra.codex.location.LocationCallback;
import com.valrotra.codex.location.LocationRequester;
import com.valrotra.codex.settings.Preferences;
import com.valrotra.codex.ui.dialog.DialogButtonListener;
import com.valrotra.codex.ui.dialog.MessageDialog;
import com.valrotra.codex.ui.dialog.ProgressDialogFragment;
import com.valrotra.codex.utils.EntityUtils;
import com.valrotra.common.StringUtils;

public class WishlistEditActivity extends SherlockFragmentActivity implements LocationCallback, DialogButtonListener {
	private Wishlist wishlist;
	private Long bookId;
	private Long wishlistId;
	/**
	 * True when the intent carried a wishlist_id; it decides between update and insert in
	 * saveWishlist and which ids the saved state holds.
	 */
	private boolean updateMode;
	private StoreDAO storeDao;
	private EditText titleEdit;
	private EditText productEdit;
	private EditText addressEdit;
	private EditText webEdit;
	private EditText priceEdit;
	/**
	 * Current coordinate of the form, or null for none; written by the location callbacks, the
	 * store picker and the saved state, and copied into the store by buildStore.
	 */
	Coordinate coordinate;
	private TextView latitudeView;
	private TextView longitudeView;
	ImageButton selectStoreButton;
	ImageButton getLocationButton;
	private ImageButton clearCoordinatesButton;
	private Preferences preferences;
	private LinearLayout locationLayout;
	// location provider for getting locations
	LocationRequester locationProvider;
	private TextView locationView;
	// progress dialogs
	private ProgressDialogFragment gpsDialog;
	ProgressDialogFragment networkDialog;
	// flags for indicating which location is waiting
	boolean gpsWaiting;
	boolean networkWaiting;

	/**
	 * Reuses the loaded entry or creates one, then copies the price, product address and book id
	 * from the form; the store id is only set when a store is given, so a null store keeps the
	 * previous link.
	 */
	private Wishlist buildWishlist(final Store store) {
		if (wishlist == null) {
			wishlist = new Wishlist();
		}
		wishlist.setPrice(EntityUtils.parseDouble(StringUtils.getText(priceEdit)));
		wishlist.setWebAddress(StringUtils.getText(productEdit));
		wishlist.setLeftId(bookId);
		if (store != null) {
			wishlist.setRightId(store.getId());
		}
		return wishlist;
	}

	/**
	 * Starts from the entry's existing store so an update keeps its id, otherwise from a new
	 * Store; a null coordinate clears both latitude and longitude instead of keeping old values.
	 */
	final Store buildStore() {
		Store store;
		if (wishlist != null && wishlist.getStore() != null) {
			store = wishlist.getStore();
		} else {
			store = new Store();
		}
		store.setCode(StringUtils.getText(titleEdit));
		store.setAddress(StringUtils.getText(addressEdit));
		store.setWebAddress(StringUtils.getText(webEdit));
		if (coordinate != null) {
			store.setLatitude(coordinate.getLatitude());
			store.setLongitude(coordinate.getLongitude());
		} else {
			store.setLatitude(null);
			store.setLongitude(null);
		}
		return store;
	}

	/**
	 * Both latitude and longitude must be present to form a coordinate; a store with only one of
	 * them yields null.
	 */
	private void setCoordinateFromStore(final Store store) {
		if (store != null && store.getLatitude() != null && store.getLongitude() != null) {
			coordinate = new Coordinate(store.getLatitude(), store.getLongitude());
		} else {
			coordinate = null;
		}
	}

	/**
	 * Removes any fragment already registered under the tag and runs the transaction at once, so
	 * the dialog the caller shows next under that tag is the only one; nothing is shown here.
	 */
	private void showDialogFragment(final String tag) {
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		final Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Formats with the coordinate format from the preferences; a null coordinate blanks both
	 * views.
	 */
	final void updateCoordinateViews() {
		if (coordinate != null) {
			latitudeView.setText(coordinate.formatLatitude(preferences.getCoordinateFormat()));
			longitudeView.setText(coordinate.formatLongitude(preferences.getCoordinateFormat()));
		} else {
			latitudeView.setText("");
			longitudeView.setText("");
		}
	}

	/**
	 * Does nothing without an entry, and a store-less entry clears the store fields. The
	 * coordinate views are drawn from the coordinate field, so callers set it first.
	 */
	private void populateFields() {
		if (wishlist != null) {
			productEdit.setText(wishlist.getWebAddress());
			priceEdit.setText(EntityUtils.formatPrice(wishlist.getPrice(), false));
			final Store store = wishlist.getStore();
			if (store != null) {
				titleEdit.setText(store.getCode());
				webEdit.setText(store.getWebAddress());
				addressEdit.setText(store.getAddress());
			} else {
				titleEdit.setText(null);
				webEdit.setText(null);
				addressEdit.setText(null);
			}
			updateCoordinateViews();
		}
	}

	/**
	 * Acts only when a requester exists: it stops the requester and closes whichever progress
	 * dialogs are open.
	 */
	final void stopLocating() {
		if (locationProvider != null) {
			locationProvider.stop();
			dismissNetworkDialog();
			dismissGpsDialog();
		}
	}

	final void dismissNetworkDialog() {
		// The getDialog check skips fragments whose dialog does not exist.
		if (networkDialog != null && networkDialog.getDialog() != null) {
			networkDialog.dismiss();
		}
	}

	/**
	 * Starts the network provider and returns whether it started; the progress dialog appears only
	 * if it started and no network dialog was shown since the last showLocatingProgress.
	 */
	final boolean requestNetworkFix() {
		final boolean val = locationProvider.start(LocationManager.NETWORK_PROVIDER);
		if (val && networkWaiting == false) {
			dismissNetworkDialog();
			showDialogFragment("networkWaitDialog");
			networkDialog = ProgressDialogFragment.newInstance(getString(R.string.location), getString(R.string.location_getting_network_fix), true, 0);
			networkDialog.setCancelListener(new WishlistEditLocationCancelListener(this));
			networkDialog.show(getSupportFragmentManager(), "networkWaitDialog");
			networkWaiting = true;
		}
		return val;
	}

	private void dismissGpsDialog() {
		if (gpsDialog != null && gpsDialog.getDialog() != null) {
			gpsDialog.dismiss();
		}
	}

	/**
	 * Same pattern as requestNetworkFix for the GPS provider, guarded by gpsWaiting.
	 */
	final boolean requestGpsFix() {
		final boolean val = locationProvider.start(LocationManager.GPS_PROVIDER);
		if (val && gpsWaiting == false) {
			dismissGpsDialog();
			showDialogFragment("gpsWaitDialog");
			gpsDialog = ProgressDialogFragment.newInstance(getString(R.string.location), getString(R.string.location_getting_gps_fix), true, 0);
			gpsDialog.setCancelListener(new WishlistEditCancelListener(this));
			gpsDialog.show(getSupportFragmentManager(), "gpsWaitDialog");
			gpsWaiting = true;
		}
		return val;
	}

	@Override
	public final Context getContext() {
		return this;
	}

	@Override
	public final void onDialogButtonClicked(final DialogInterface dialog, final int dialogId, final int which, final String tag) {
	}

	/**
	 * A network fix is shown at once and then followed by a GPS request; a fix from any other
	 * provider ends the search and puts a new click listener on the locate button.
	 */
	@Override
	public final void onLocation(final Coordinate coord, final String provider) {
		coordinate = coord;
		updateCoordinateViews();
		stopLocating();
		if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
			requestGpsFix();
		} else {
			getLocationButton.setOnClickListener(new WishlistEditLocationClickListener(this));
		}
	}

	/**
	 * An unavailable network provider falls back to GPS; when GPS is unavailable too, the user is
	 * told no fix could be had and the locate button gets a new click listener.
	 */
	@Override
	public final void onUnavailable(final String provider) {
		stopLocating();
		if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
			requestGpsFix();
		} else {
			MessageDialog.show(getString(R.string.location), getString(R.string.location_cannot_get_fix), getSupportFragmentManager(), "noFixDialog");
			getLocationButton.setOnClickListener(new WishlistEditLocationClickListener(this));
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		// Request code 1 carries a picked store as the singleSelectedEntity extra, reloaded
		// through storeDao.loadEntity. No data, a missing extra or a failed load clears the
		// entry's store and coordinate, so the form shows empty store fields.
		case 1:
			Store store = null;
			if (data != null && data.hasExtra("singleSelectedEntity")) {
				store = data.getParcelableExtra("singleSelectedEntity");
			}
			// An insert-mode screen has no entry yet, so one is created to hold the store.
			if (wishlist == null) {
				wishlist = new Wishlist();
			}
			if (store != null && storeDao.loadEntity(store)) {
				wishlist.setStore(store);
				setCoordinateFromStore(store);
			} else {
				wishlist.setStore(null);
				setCoordinateFromStore(null);
			}
			populateFields();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_wishlist_edit);
		preferences = new Preferences(this);
		titleEdit = (EditText) findViewById(R.id.editTextStoreName);
		addressEdit = (EditText) findViewById(R.id.editTextStoreAddress);
		webEdit = (EditText) findViewById(R.id.editTextStoreWebAddress);
		priceEdit = (EditText) findViewById(R.id.editTextPrice);
		productEdit = (EditText) findViewById(R.id.editTextProductAddress);
		latitudeView = (TextView) findViewById(R.id.textViewLatitude);
		longitudeView = (TextView) findViewById(R.id.textViewLongitude);
		locationView = (TextView) findViewById(R.id.textViewLocation);
		selectStoreButton = (ImageButton) findViewById(R.id.imageButtonSelectStore);
		getLocationButton = (ImageButton) findViewById(R.id.imageButtonGetLocation);
		clearCoordinatesButton = (ImageButton) findViewById(R.id.imageButtonClearCoordinates);
		locationLayout = (LinearLayout) findViewById(R.id.linearLayoutLocation);
		// With GPS location turned off in the preferences, the coordinate row and its label are
		// hidden.
		if (!preferences.isGpsLocationEnabled()) {
			locationLayout.setVisibility(View.GONE);
			locationView.setVisibility(View.GONE);
		}
		selectStoreButton.setOnClickListener(new WishlistEditStoreClickListener(this));
		getLocationButton.setOnClickListener(new WishlistEditLocationClickListener(this));
		clearCoordinatesButton.setOnClickListener(new WishlistEditClearClickListener(this));
		storeDao = new StoreDAO(this);
		// gather arguments
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// book_id sets the book for a new entry; in update mode it is replaced by the entry's
			// own left id.
			if (extras.containsKey("book_id")) {
				bookId = extras.getLong("book_id");
			}
			if (extras.containsKey("wishlist_id")) {
				updateMode = true;
				wishlistId = extras.getLong("wishlist_id");
				setTitle(R.string.breadcrumb_wishlist_update);
				if (wishlistId != null) {
					// The coordinate is set from the store before populateFields, because that
					// method draws the coordinate views from the field.
					wishlist = storeDao.findWishlist(wishlistId);
					setCoordinateFromStore(wishlist.getStore());
					bookId = wishlist.getLeftId();
					populateFields();
				}
			}
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.edit_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Closes the DAO opened in onCreate.
		storeDao.close();
		super.onDestroy();
	}

	/**
	 * Saves the store and the entry in one transaction, after checking the store name.
	 */
	static void saveWishlist(final WishlistEditActivity activity) {
		activity.saveWishlist();
	}

	private void saveWishlist() {
		// An empty store name stops the save with an information dialog and writes nothing.
		if (StringUtils.isNotEmpty(StringUtils.getText(titleEdit))) {
			if (updateMode) {
				storeDao.beginTransaction();
				final Store store = buildStore();
				// The non-short-circuit & still runs the entry update when the store update fails;
				// result is true only if both succeed.
				boolean result = true & storeDao.updateEntity(store);
				result = result & storeDao.updateEntity(buildWishlist(store));
				// commitTransaction runs only on success, otherwise endTransaction alone; only a
				// successful save closes the screen with RESULT_OK.
				if (result) {
					storeDao.commitTransaction();
				} else {
					storeDao.endTransaction();
				}
				if (result) {
					Toast.makeText(this, R.string.wishlist_updated, Toast.LENGTH_LONG).show();
					setResult(RESULT_OK);
					finish();
				} else {
					MessageDialog.show(getString(R.string.error), getString(R.string.wishlist_not_updated), 
							getSupportFragmentManager(), "noUpdateStoreDialog");
				}
			} else {
				storeDao.beginTransaction();
				final Store store = buildStore();
				boolean result = true;
				// A store with the unset id is new and gets inserted; a store picked from the list
				// already has an id and is updated instead.
				if (DatabaseEntity.UNSET_ID.equals(store.getId())) {
					result = result & storeDao.insertEntity(store);
				} else {
					result = result & storeDao.updateEntity(store);
				}
				// buildWishlist runs after the store write, so it reads the store id as it stands
				// then, and saveRelation stores the book-store link.
				result = result & storeDao.saveRelation(buildWishlist(store));
				if (result) {
					storeDao.commitTransaction();
				} else {
					storeDao.endTransaction();
				}
				if (result) {
					Toast.makeText(this, R.string.wishlist_saved, Toast.LENGTH_LONG).show();
					setResult(RESULT_OK);
					finish();
				} else {
					MessageDialog.show(getString(R.string.error), getString(R.string.wishlist_not_saved), 
							getSupportFragmentManager(), "noSaveStoreDialog");
				}
			}
		} else {
			MessageDialog.show(getString(R.string.information), getString(R.string.wishlist_no_store_name), 
					getSupportFragmentManager(), "noStoreNameDialog");
		}
	}

	/**
	 * Lets the progress dialogs of a new location request show.
	 */
	static void showLocatingProgress(final WishlistEditActivity activity) {
		activity.gpsWaiting = false;
		activity.networkWaiting = false;
	}

	/**
	 * True when the device has a location provider turned on.
	 */
	static boolean checkLocationSettings(final WishlistEditActivity activity) {
		final LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Starts a network fix; false when the network provider cannot be used.
	 */
	static boolean isNetworkProviderAvailable(final WishlistEditActivity activity) {
		return activity.requestNetworkFix();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean val;
		final int id = item != null ? item.getItemId() : 0;
		// A failed save leaves the screen open with an error dialog; cancel returns
		// RESULT_CANCELED.
		if (id == R.id.item_save) {
			saveWishlist();
			val = true;
		} else if (id == R.id.item_cancel) {
			setResult(RESULT_CANCELED);
			finish();
			val = true;
		} else if (id == android.R.id.home) {
			final Intent intent = new Intent(this, CodexActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			val = true;
		} else {
			val = super.onOptionsItemSelected(item);
		}
		return val;
	}

	@Override
	protected void onPause() {
		// Locating stops whenever the activity leaves the foreground, which also closes the
		// progress dialogs.
		stopLocating();
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// In update mode the saved entry replaces the one onCreate loaded, keeping a store chosen
		// in the picker; in insert mode only the book id comes back.
		coordinate = savedInstanceState.getParcelable("coordinateKey");
		updateMode = savedInstanceState.getBoolean("updateModeKey");
		if (updateMode) {
			wishlistId = savedInstanceState.getLong("wishlistIDKey");
			wishlist = savedInstanceState.getParcelable("wishlistKey");
		} else {
			bookId = savedInstanceState.getLong("bookIDKey");
		}
		// Redraws the coordinate views from the restored coordinate.
		updateCoordinateViews();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		outState.putParcelable("coordinateKey", coordinate);
		outState.putBoolean("updateModeKey", updateMode);
		if (updateMode) {
			outState.putLong("wishlistIDKey", wishlistId);
			outState.putParcelable("wishlistKey", wishlist);
		} else {
			outState.putLong("bookIDKey", bookId);
		}
		super.onSaveInstanceState(outState);
	}
}
