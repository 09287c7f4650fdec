/*
 * Models a named store with a web address, a postal address and optional latitude and longitude,
 * and moves it between Java fields, ContentValues, rows of the codex_store table and Android
 * Parcels. Database reads copy one cursor row into ContentValues, which fromContentValues then
 * turns into fields. Writes go the other way through toContentValues or toUpdateValues. In each
 * case the four store columns are handled here and everything else is passed to the superclass. In
 * the parcel, coordinates are nullable and carried as NaN when unset. The writer and the Parcel
 * constructor must keep the same field order: superclass data, web address, address, latitude,
 * longitude.
 */
package com.valrotra.codex.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

public class Store
    extends NamedEntity
{

    private String webAddress;

    private String address;

    /**
     * Null when no latitude is known; the database column is then NULL and the parcel holds NaN.
     */
    private Double latitude;

    private Double longitude;

    public Store()
    {
        super();
    }

    public Store(Parcel in)
    {
        super(in);

        webAddress = in.readString();
        address = in.readString();

        // NaN marks a coordinate that was not set
        Double parcelledLatitude = in.readDouble();
        // A coordinate that really was NaN cannot be told apart from an unset one, so it comes
        // back as null.
        if (!parcelledLatitude.isNaN())
        {
            latitude = parcelledLatitude;
        }

        // Read second because writeToParcel writes latitude before longitude.
        Double parcelledLongitude = in.readDouble();
        if (!parcelledLongitude.isNaN())
        {
            longitude = parcelledLongitude;
        }
    }

    public Store(Long id)
    {
        super(id);
    }

    @Override
    public final ContentValues toContentValues(ContentValues values)
    {
        values.put("store_web_address", webAddress);
        values.put("store_address", address);
        values.put("store_latitude", latitude);
        values.put("store_longitude", longitude);

        return super.toContentValues(values);
    }

    @Override
    protected final ContentValues loadValues(SQLiteDatabase db, ContentValues values)
    {
        // Looks the row up by the current id, so getId() must be non-null here; results are
        // ordered by the id column and only the first row is used.
        Cursor c = db.query(
                getTableName(),
                null,
                String.format("%1$s = ?", getIdColumn()),
                new String[]{getId().toString()},
                null,
                null,
                getIdColumn());

        if (c != null)
        {
            // With no matching row, values is returned without any store keys added.
            if (c.moveToFirst())
            {
                values.put("store_id", c.getLong(c.getColumnIndex("store_id")));
                values.put("store_name", c.getString(c.getColumnIndex("store_name")));
                values.put("store_address", c.getString(c.getColumnIndex("store_address")));
                values.put("store_web_address", c.getString(c.getColumnIndex("store_web_address")));
                // NULL coordinates leave their keys out entirely, and a later getAsDouble on the
                // missing key yields null.
                if (!c.isNull(c.getColumnIndex("store_latitude")))
                {
                    values.put("store_latitude", c.getDouble(c.getColumnIndex("store_latitude")));
                }
                if (!c.isNull(c.getColumnIndex("store_longitude")))
                {
                    values.put("store_longitude", c.getDouble(c.getColumnIndex("store_longitude")));
                }
            }
            c.close();
        }

        return values;
    }

    public final String getWebAddress()
    {
        return webAddress;
    }

    public final void setLatitude(Double latitude)
    {
        this.latitude = latitude;
    }

    public final void setWebAddress(String webAddress)
    {
        this.webAddress = webAddress;
    }

    @Override
    protected final boolean loadByColumn(SQLiteDatabase db, String selectColumn, String id)
    {
        // Stays false when the query finds no row, so the object's fields are left untouched.
        boolean result = false;

        // The column to match is chosen by the caller, but ordering is still by store_id. For
        // example, if two rows match with ids 3 and 7, only id 3 is loaded.
        Cursor c = db.query(
                getTableName(),
                null,
                String.format("%1$s = ?", selectColumn),
                new String[]{id},
                null,
                null,
                getIdColumn());
        if (c != null)
        {
            if (c.moveToFirst())
            {
                ContentValues values = new ContentValues();

                values.put("store_id", c.getLong(c.getColumnIndex("store_id")));
                values.put("store_name", c.getString(c.getColumnIndex("store_name")));
                values.put("store_address", c.getString(c.getColumnIndex("store_address")));
                values.put("store_web_address", c.getString(c.getColumnIndex("store_web_address")));
                if (!c.isNull(c.getColumnIndex("store_latitude")))
                {
                    values.put("store_latitude", c.getDouble(c.getColumnIndex("store_latitude")));
                }
                if (!c.isNull(c.getColumnIndex("store_longitude")))
                {
                    values.put("store_longitude", c.getDouble(c.getColumnIndex("store_longitude")));
                }

                // Unlike loadValues, this applies the row to this object's fields straight away.
                fromContentValues(values);

                result = true;
            }
            c.close();
        }

        return result;
    }

    @Override
    public final ContentValues toUpdateValues(ContentValues values)
    {
        // Same four columns as toContentValues; a null Double is stored as a NULL column value.
        values.put("store_web_address", webAddress);
        values.put("store_address", address);
        values.put("store_latitude", latitude);
        values.put("store_longitude", longitude);

        return super.toUpdateValues(values);
    }

    public final String getAddress()
    {
        return address;
    }

    public final void setLongitude(Double longitude)
    {
        this.longitude = longitude;
    }

    public final void setAddress(String address)
    {
        this.address = address;
    }

    @Override
    public final String getTableName()
    {
        return "codex_store";
    }

    @Override
    public final void fromContentValues(ContentValues values)
    {
        webAddress = values.getAsString("store_web_address");
        address = values.getAsString("store_address");
        // getAsDouble returns null for a missing key, so rows with NULL coordinates clear the
        // fields.
        latitude = values.getAsDouble("store_latitude");
        longitude = values.getAsDouble("store_longitude");

        super.fromContentValues(values);
    }

    @Override
    public final String getIdColumn()
    {
        return "store_id";
    }

    @Override
    public final String getNameColumn()
    {
        return "store_name";
    }

    public final Double getLatitude()
    {
        return latitude;
    }

    public final Double getLongitude()
    {
        return longitude;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        dest.writeString(webAddress);
        dest.writeString(address);

        // NaN stands in for null because writeDouble takes a primitive; the Parcel constructor
        // maps it back to null.
        dest.writeDouble(latitude != null ? latitude : Double.NaN);
        dest.writeDouble(longitude != null ? longitude : Double.NaN);
    }

    /**
     * Android finds this static CREATOR field by name when it unparcels a Store.
     */
    public static final Parcelable.Creator CREATOR = new StoreCreator();
}
