/*
 * Tests a book's wishlist under Robolectric: entries are added from the book view's wishlist tab,
 * listed, viewed, edited and deleted, and the edit screen fills its coordinates from GPS or
 * network location. A menu pick or click records the intent a screen starts for a result. The test
 * then builds that screen from the intent, acts on it, and hands its result back to the starting
 * screen with receiveResult. The main looper is idled after each step so posted work and dialogs
 * settle before checks.
 */
package com.valrotra.codex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.database.StoreDAO;
import com.valrotra.codex.entity.Wishlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WishlistTest {

    /**
     * The id must name a TextView, an EditText included, in the activity's tree, or the cast or
     * the call fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void menu(Activity activity, int item) {
        // The looper is idled after the handler so that dialogs or work it posts have run before
        // the caller checks anything.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(item));
        TestLibrary.idle();
    }

    /**
     * Reads the most recent dialog shown anywhere, so it must follow right after the step that
     * shows the dialog.
     */
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Pager page 1 is the wishlist tab here; the idle lets the pager build that page before views
     * are looked up.
     */
    private static BookViewActivity wishlistTab(Context context, Long bookId) {
        BookViewActivity view = Robolectric.buildActivity(BookViewActivity.class,
                new Intent(context, BookViewActivity.class).putExtra("book_id", bookId.longValue())).setup().get();
        ((ViewPager) view.findViewById(R.id.pager)).setCurrentItem(1);
        TestLibrary.idle();
        return view;
    }

    private static ListView entries(Activity view) {
        // The loans list also uses android.R.id.list, so it is found through the loan contact
        // name's parent and excluded below.
        ListView loans = (ListView) ((View) view.findViewById(R.id.textViewLoanContactName).getParent())
                .findViewById(android.R.id.list);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // Returns the first pager page list that is not the loans list, or null if no such page
        // has been built.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View list = pager.getChildAt(i).findViewById(android.R.id.list);
            if (list != null && list != loans) {
                return (ListView) list;
            }
        }
        return null;
    }

    /**
     * Adds an entry from the book's wishlist tab; with storeRow the store is picked from the list.
     */
    private static void add(BookViewActivity view, String store, int storeRow, String price) {
        // The intent is kept so that the same intent can be passed back to the book view in
        // receiveResult at the end.
        menu(view, R.id.item_new);
        Intent addIntent = shadowOf(view).getNextStartedActivityForResult().intent;
        WishlistEditActivity edit = Robolectric.buildActivity(WishlistEditActivity.class, addIntent).setup().get();
        if (storeRow >= 0) {
            edit.findViewById(R.id.imageButtonSelectStore).performClick();
            Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
            NamedEntityListActivity stores = Robolectric.buildActivity(NamedEntityListActivity.class, pick).setup().get();
            stores.getListView().performItemClick(null, storeRow, storeRow);
            // The store list's result code and intent are handed back exactly as that screen set
            // them.
            shadowOf(edit).receiveResult(pick, shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());
            assertEquals(store, text(edit, R.id.editTextStoreName));
        } else {
            ((EditText) edit.findViewById(R.id.editTextStoreName)).setText(store);
            ((EditText) edit.findViewById(R.id.editTextStoreWebAddress)).setText("https://" + store.toLowerCase().replace(' ', '-') + ".example");
        }
        ((EditText) edit.findViewById(R.id.editTextPrice)).setText(price);
        ((EditText) edit.findViewById(R.id.editTextProductAddress)).setText("https://shop.example/dune");
        menu(edit, R.id.item_save);
        // RESULT_OK means the save passed its checks; the book view is then told of it, as the
        // system would tell it, so it can show the new entry.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(view).receiveResult(addIntent, Activity.RESULT_OK, null);
    }

    @Test
    public void entriesAreAddedListedCheapestFirstViewedEditedAndDeleted() {
        Activity context = Robolectric.setupActivity(Activity.class);
        Long bookId = TestLibrary.save(context, TestLibrary.book("Dune", "Frank Herbert", "Chilton"));
        BookViewActivity view = wishlistTab(context, bookId);

        // An entry saved with no store name is refused with a message, and the edit screen stays
        // open.
        menu(view, R.id.item_new);
        WishlistEditActivity empty = Robolectric.buildActivity(WishlistEditActivity.class,
                shadowOf(view).getNextStartedActivityForResult().intent).setup().get();
        menu(empty, R.id.item_save);
        assertEquals(context.getString(R.string.wishlist_no_store_name), message());
        assertFalse(empty.isFinishing());

        // The second add picks the store typed in the first, so three entries share two stores;
        // prices 9.99 < 12.50 < 30 give the expected cheapest-first order.
        add(view, "Corner Books", -1, "12.50");
        add(view, "Corner Books", 1, "9.99");
        add(view, "Big Store", -1, "30");
        ListView list = entries(view);
        assertEquals(Arrays.asList("Corner Books", "Corner Books", "Big Store"),
                TestLibrary.texts(list, R.id.textViewName));
        // The book view has set result code 2 for its own caller after the adds.
        assertEquals(2, shadowOf(view).getResultCode());
        BookDAO dao = new BookDAO(context);
        // Three entries of one book count as one wishlisted book, and the picked store was not
        // stored twice, so two stores exist.
        assertEquals(1, dao.countWishlisted());
        dao.close();
        assertEquals(2, new StoreDAO(context).count());

        // The cheapest entry, viewed and edited.
        list.performItemClick(null, 0, 0);
        // Row 0, the cheapest entry, opens its view screen for a result.
        Intent viewIntent = shadowOf(view).getNextStartedActivityForResult().intent;
        WishlistViewActivity entry = Robolectric.buildActivity(WishlistViewActivity.class, viewIntent).setup().get();
        assertEquals("Corner Books", text(entry, R.id.textViewStoreName));
        assertEquals("https://corner-books.example", text(entry, R.id.textViewStoreWebAddress));
        menu(entry, R.id.item_edit);
        Intent editIntent = shadowOf(entry).getNextStartedActivityForResult().intent;
        WishlistEditActivity edit = Robolectric.buildActivity(WishlistEditActivity.class, editIntent).setup().get();
        // The edit screen opened from the view is filled from the saved entry.
        assertEquals("9.99", text(edit, R.id.editTextPrice));
        ((EditText) edit.findViewById(R.id.editTextPrice)).setText("8.00");
        ((EditText) edit.findViewById(R.id.editTextStoreAddress)).setText("1 Main Street");
        menu(edit, R.id.item_save);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // On RESULT_OK the entry screen shows the new store address and keeps the product address
        // saved when the entry was created.
        shadowOf(entry).receiveResult(editIntent, Activity.RESULT_OK, null);
        assertEquals("1 Main Street", text(entry, R.id.textViewStoreAddress));
        assertEquals("https://shop.example/dune", text(entry, R.id.textViewProductAddress));

        // Deleted after the confirmation.
        menu(entry, R.id.item_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestLibrary.idle();
        // Confirming the delete finishes the entry screen; once the book view is told, it lists
        // the two remaining entries, still in price order.
        assertTrue(entry.isFinishing());
        shadowOf(view).receiveResult(viewIntent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("Corner Books", "Big Store"), TestLibrary.texts(entries(view), R.id.textViewName));
    }

    /**
     * Stamped with the current time, as a fresh fix from that provider would be.
     */
    private static Location at(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void thePlaceIsFoundByGpsOrByNetworkWhenGpsIsOff() {
        Activity context = Robolectric.setupActivity(Activity.class);
        Long bookId = TestLibrary.save(context, TestLibrary.book("Dune", "Frank Herbert", "Chilton"));
        // The shadow lets the test switch providers on and off and push locations.
        ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        WishlistEditActivity edit = Robolectric.buildActivity(WishlistEditActivity.class,
                new Intent(context, WishlistEditActivity.class).putExtra("book_id", bookId.longValue())).setup().get();

        // With only GPS on, the search shows the GPS waiting message, and a simulated fix fills
        // both coordinates as decimal text.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        edit.findViewById(R.id.imageButtonGetLocation).performClick();
        TestLibrary.idle();
        assertEquals(context.getString(R.string.location_getting_gps_fix), message());
        locations.simulateLocation(at(LocationManager.GPS_PROVIDER, 51.5, -0.125));
        TestLibrary.idle();
        assertEquals("51.5", text(edit, R.id.textViewLatitude));
        assertEquals("-0.125", text(edit, R.id.textViewLongitude));
        // Clearing empties the coordinates before the network case starts.
        edit.findViewById(R.id.imageButtonClearCoordinates).performClick();
        assertEquals("", text(edit, R.id.textViewLatitude));

        // Now only the network provider is on; the first search is cancelled through its dialog.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        edit.findViewById(R.id.imageButtonGetLocation).performClick();
        TestLibrary.idle();
        // Cancelled while waiting, the search stops and can be started again.
        ShadowDialog.getLatestDialog().cancel();
        TestLibrary.idle();
        // A second search opens a new waiting dialog with the network message, so the cancel left
        // no search stuck.
        edit.findViewById(R.id.imageButtonGetLocation).performClick();
        TestLibrary.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(context.getString(R.string.location_getting_network_fix), message());
        locations.simulateLocation(at(LocationManager.NETWORK_PROVIDER, 48.8584, 2.2945));
        TestLibrary.idle();
        assertEquals("48.8584", text(edit, R.id.textViewLatitude));

        ((EditText) edit.findViewById(R.id.editTextStoreName)).setText("Quay Books");
        // Saving with only a store name keeps the coordinates on the new store, and the book's
        // first wishlist entry carries the network longitude.
        menu(edit, R.id.item_save);
        StoreDAO stores = new StoreDAO(context);
        Wishlist saved = stores.listWishlists(bookId).get(0);
        stores.close();
        assertEquals(2.2945, saved.getStore().getLongitude(), 0.00001);
    }
}
