/*
 * Holds a wishlist entry relating a book (wishlist_book_id) to a store (wishlist_store_id) in
 * codex_wishlist, with an optional price and web address. Only price and web address are written
 * to or read from ContentValues here, and the linked Store object travels only through parcels. In
 * the parcel, the superclass data comes first, then the price with NaN for null, then the web
 * address, then an int flag. When the flag is 1, it is followed by the Store's own parcel layout.
 * writeToParcel and the Parcel constructor must keep this exact order.
 */
package com.valrotra.codex.entity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

public class Wishlist
    extends DatabaseRelation
{

    private Double price;

    private String webAddress;

    private Store store;

    public Wishlist()
    {
        super();
    }

    public Wishlist(Parcel in)
    {
        super(in);

        // NaN marks a price that was not set
        Double parcelledPrice = in.readDouble();
        if (!parcelledPrice.isNaN())
        {
            price = parcelledPrice;
        }

        webAddress = in.readString();

        // A positive flag means a Store follows. It is read in place with the Store Parcel
        // constructor, which consumes exactly what Store.writeToParcel wrote.
        if (in.readInt() > 0)
        {
            store = new Store(in);
        }
    }

    @Override
    public final ContentValues toContentValues(ContentValues values)
    {
        values.put("wishlist_price", price);
        values.put("wishlist_web_address", webAddress);

        return super.toContentValues(values);
    }

    @Override
    public final String getLeftIdColumn()
    {
        return "wishlist_book_id";
    }

    public final void setStore(Store store)
    {
        this.store = store;
    }

    public final void setPrice(Double price)
    {
        this.price = price;
    }

    public final void setWebAddress(String webAddress)
    {
        this.webAddress = webAddress;
    }

    @Override
    protected final boolean existsInDatabase(SQLiteDatabase db)
    {
        // Returns false for any database without querying it.
        return false;
    }

    @Override
    public final ContentValues toUpdateValues(ContentValues values)
    {
        values.put("wishlist_price", price);
        values.put("wishlist_web_address", webAddress);

        return super.toUpdateValues(values);
    }

    @Override
    public final String getRightIdColumn()
    {
        return "wishlist_store_id";
    }

    @Override
    public final String getTableName()
    {
        return "codex_wishlist";
    }

    @Override
    public final void fromContentValues(ContentValues values)
    {
        price = values.getAsDouble("wishlist_price");
        webAddress = values.getAsString("wishlist_web_address");
        super.fromContentValues(values);
    }

    @Override
    public final String getIdColumn()
    {
        return "wishlist_id";
    }

    public final Double getPrice()
    {
        return price;
    }

    public final String getWebAddress()
    {
        return webAddress;
    }

    public final Store getStore()
    {
        return store;
    }

    @Override
    public String toString()
    {
        // Shows the price as text, for example 12.5 gives "12.5", and gives an empty string when
        // no price is set.
        return price != null ? String.valueOf(price) : "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        dest.writeDouble(price != null ? price : Double.NaN);
        dest.writeString(webAddress);

        // The 1 or 0 marker lets the reader know whether a nested Store follows in the parcel.
        if (store != null)
        {
            dest.writeInt(1);
            store.writeToParcel(dest, flags);
        }
        else
        {
            dest.writeInt(0);
        }
    }

    public static final Parcelable.Creator CREATOR = new WishlistCreator();
}
