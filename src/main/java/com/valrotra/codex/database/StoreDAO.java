/*
 * Serves stores and the wishlist rows that tie a book to a store with a price and a web address; a
 * store's books are found through those rows. listWishlists and findWishlist read whole
 * codex_wishlist rows by column name and attach the store named by each row's store id. Single
 * wishlists are inserted and deleted through the Wishlist's own methods. deleteWishlistsByBook
 * removes all of a book's rows inside the inherited transaction calls.
 */
package com.valrotra.codex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrotra.codex.entity.NamedEntity;
import com.valrotra.codex.entity.Store;
import com.valrotra.codex.entity.Wishlist;

import java.util.ArrayList;
import java.util.List;

public class StoreDAO extends CodexDataAccess {

    public StoreDAO(Context context) {
        super(context);
    }

    public StoreDAO(Context context, SQLiteDatabase database) {
        super(context, database);
    }

    @Override
    public final int count() {
        return countRows("codex_store");
    }

    @Override
    public final List<Long> queryNamed(NamedEntity entity) {
        return loadBookIds("codex_wishlist", "wishlist_book_id", "wishlist_store_id", entity.getId());
    }

    public final List<Wishlist> listWishlists(Long bookId) {
        List<Wishlist> wishlists = new ArrayList<>();
        final String selectClause = String.format("%1$s = ?", "wishlist_book_id");

        // bookId.longValue() throws on a null id before the query runs.
        final String[] PARAMETERS = new String[] { String.valueOf(bookId.longValue()) };
        final SQLiteDatabase database = getDatabase();
        // A null column list fetches every column, which the loop then reads by name. Rows come
        // sorted by price, cheapest first.
        final Cursor cursor = database.query("codex_wishlist", null, selectClause, PARAMETERS,
                null, null, "wishlist_price");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Wishlist wishlist = new Wishlist();
                wishlist.setId(cursor.getLong(cursor.getColumnIndex("wishlist_id")));
                wishlist.setLeftId(cursor.getLong(cursor.getColumnIndex("wishlist_book_id")));
                wishlist.setRightId(cursor.getLong(cursor.getColumnIndex("wishlist_store_id")));
                wishlist.setPrice(cursor.getDouble(cursor.getColumnIndex("wishlist_price")));
                wishlist.setWebAddress(cursor.getString(cursor.getColumnIndex("wishlist_web_address")));

                // The store is attached only when it loads. The wishlist is added either way,
                // keeping its store id.
                Store store = new Store(wishlist.getRightId());
                if (loadEntity(store)) {
                    wishlist.setStore(store);
                }
                wishlists.add(wishlist);
            }
            cursor.close();
        }
        return wishlists;
    }

    public final boolean saveWishlist(Wishlist wishlist) {
        // Delegates to the Wishlist's own insert on this DAO's database, with no transaction
        // opened here.
        return wishlist.insert(getDatabase());
    }

    public final boolean deleteWishlist(Wishlist wishlist) {
        return wishlist.delete(getDatabase());
    }

    public final boolean deleteWishlistsByBook(Long bookId) {
        final String deleteClause = String.format("%1$s = ?", "wishlist_book_id");
        final String[] PARAMETERS = new String[] { bookId.toString() };

        int amount = 0;

        try {
            beginTransaction();
            amount = getDatabase().delete("codex_wishlist", deleteClause, PARAMETERS);
            commitTransaction();
        } catch (Exception e) {
            endTransaction();
        }

        // true only when at least one row was removed. A book with no wishlists, or a delete that
        // throws, gives false.
        return (amount > 0);
    }

    public final Wishlist findWishlist(Long wishlistId) {
        Wishlist wishlist = null;
        final String selectClause = String.format("%1$s = ?", "wishlist_id");

        final String[] PARAMETERS = new String[] { String.valueOf(wishlistId.longValue()) };
        final SQLiteDatabase database = getDatabase();
        final Cursor cursor = database.query("codex_wishlist", null, selectClause, PARAMETERS,
                null, null, "wishlist_price");

        // wishlist stays null when no row matches. If several rows came back, each would replace
        // the previous one, so the last row read would be returned.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                wishlist = new Wishlist();
                wishlist.setId(cursor.getLong(cursor.getColumnIndex("wishlist_id")));
                wishlist.setLeftId(cursor.getLong(cursor.getColumnIndex("wishlist_book_id")));
                wishlist.setRightId(cursor.getLong(cursor.getColumnIndex("wishlist_store_id")));
                wishlist.setPrice(cursor.getDouble(cursor.getColumnIndex("wishlist_price")));
                wishlist.setWebAddress(cursor.getString(cursor.getColumnIndex("wishlist_web_address")));

                Store store = new Store(wishlist.getRightId());
                if (loadEntity(store)) {
                    wishlist.setStore(store);
                }
            }
            cursor.close();
        }
        return wishlist;
    }

    @Override
    public final List<Store> findAll() {
        List<Store> stores = new ArrayList<>();
        final SQLiteDatabase database = getDatabase();
        // Reads ids ordered by store_name and loads each store by id. A null cursor returns an
        // empty list.
        final Cursor cursor = database.query("codex_store",
                new String[]{ "store_id" }, null, null,
                null, null, "store_name");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Store store = new Store(cursor.getLong(0));
                store.loadById(database);
                stores.add(store);
            }
            cursor.close();
        }

        return stores;
    }
}
