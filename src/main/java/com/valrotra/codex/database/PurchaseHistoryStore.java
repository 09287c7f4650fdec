/*
 * Records purchase events in codex_history and keeps codex_purchased in step with them. After each
 * event, recordPurchase recounts the product's history rows in the PURCHASED or REFUNDED state,
 * then writes that count as the product's quantity or deletes the product's row when the count is
 * zero. getPurchasedIds reads back the product ids that have a quantity row. recordPurchase is
 * synchronized, while getPurchasedIds and close are not.
 */
package com.valrotra.codex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrotra.codex.billing.PurchaseState;

import java.util.HashSet;
import java.util.Set;

/**
 * Stores the purchase history and the number of purchases per product.
 */
public final class PurchaseHistoryStore {

    // ======================================================================================================
    // Static fields, initializations
    // ======================================================================================================

    private static final String COL_HISTORY_ID = "history_id";
    /**
     * These names must match the columns created by MetadataDatabaseHelper.
     */
    private static final String COL_HISTORY_PRODUCT_ID = "history_product_id";
    private static final String COL_HISTORY_STATE = "history_state";
    private static final String COL_HISTORY_PURCHASE_TIME = "history_purchase_time";
    private static final String COL_HISTORY_DEVELOPER_PAYLOAD = "history_developer_payload";

    private static final String COL_PURCHASE_ID = "purchase_id";
    private static final String COL_PURCHASE_QUANTITY = "purchase_quantity";

    /**
     * The order matters: recordPurchase reads the state by position, as index 2.
     */
    private final static String[] historyColumns = new String[]{
            COL_HISTORY_ID,
            COL_HISTORY_PRODUCT_ID,
            COL_HISTORY_STATE,
            COL_HISTORY_PURCHASE_TIME,
            COL_HISTORY_DEVELOPER_PAYLOAD
    };

    private final static String[] purchaseColumns = new String[]{
            COL_PURCHASE_ID,
            COL_PURCHASE_QUANTITY
    };

    // ======================================================================================================
    // Instance fields
    // ======================================================================================================

    private final SQLiteDatabase database;

    private final MetadataDatabaseHelper helper;

    // ======================================================================================================
    // Lifecycle
    // ======================================================================================================

    public PurchaseHistoryStore(Context context) {
        // Opening the writable database creates both tables on first use.
        this.helper = new MetadataDatabaseHelper(context);
        this.database = this.helper.getWritableDatabase();
    }

    // ======================================================================================================
    // Public behavior
    // ======================================================================================================

    public final synchronized int recordPurchase(String historyId, String productId, PurchaseState historyState,
                                                 long purchaseTime, String developerPayload) {
        // First, we put the raw history into the table.
        ContentValues historyValues = new ContentValues();
        historyValues.put(COL_HISTORY_ID, historyId);
        historyValues.put(COL_HISTORY_PRODUCT_ID, productId);
        // The state is stored as its enum ordinal and read back with fromOrdinal, so reordering
        // the PurchaseState constants changes the meaning of existing rows.
        historyValues.put(COL_HISTORY_STATE, Integer.valueOf(historyState.ordinal()));
        historyValues.put(COL_HISTORY_PURCHASE_TIME, Long.valueOf(purchaseTime));
        historyValues.put(COL_HISTORY_DEVELOPER_PAYLOAD, developerPayload);
        // history_id is the primary key, so replace overwrites an earlier row with the same id
        // instead of adding another one. An id first recorded PURCHASED and then REFUNDED leaves
        // one row, which is still counted once.
        this.database.replace("codex_history", null, historyValues);

        // Now, we count the purchased/refunded entries of this product.
        String conditional = String.format("%1$s = ?", COL_HISTORY_PRODUCT_ID);

        Cursor resultset2 = this.database.query("codex_history", PurchaseHistoryStore.historyColumns,
                conditional, new String[]{productId}, null, null, null, null);

        int count = 0;
        if (resultset2 != null) {
            try {
                while (resultset2.moveToNext()) {
                    int state = resultset2.getInt(2);
                    PurchaseState purchaseState = PurchaseState.fromOrdinal(state);
                    // Only these two states are counted. Example: three rows for a product, two
                    // PURCHASED and one in any other state, give count 2.
                    if (purchaseState == PurchaseState.PURCHASED || purchaseState == PurchaseState.REFUNDED) {
                        count++;
                    }
                }

                if (count == 0) {
                    conditional = String.format("%1$s = ?", COL_PURCHASE_ID);

                    // No counted rows remain, so the product's quantity row is removed and the
                    // product drops out of getPurchasedIds.
                    this.database.delete("codex_purchased",
                            conditional, new String[]{productId});
                } else {
                    // Finally, we maintain the purchase count (or remove the row if there are no
                    // remaining purchases).
                    ContentValues contentValues2 = new ContentValues();
                    contentValues2.put(COL_PURCHASE_ID, productId);
                    contentValues2.put(COL_PURCHASE_QUANTITY, Integer.valueOf(count));
                    // purchase_id is the primary key, so replace overwrites the previous quantity
                    // with the fresh count.
                    this.database.replace("codex_purchased", null, contentValues2);
                }
            } finally {
                if (resultset2 != null) {
                    resultset2.close();
                }
            }
        }

        // If the query returns no cursor, the result is 0 and codex_purchased is left as it was.
        return count;
    }

    /**
     * Returns the ids of products whose last recorded count was above zero. The HashSet keeps no
     * order, and the set is empty when the table has no rows.
     */
    public final Set getPurchasedIds() {
        Cursor cursor = this.database.query("codex_purchased", PurchaseHistoryStore.purchaseColumns, null, null,
                null, null, null);
        Set ids = new HashSet();

        if (cursor != null) {
            try {
                // Throws IllegalArgumentException if the column is missing from the result.
                int idPosition = cursor.getColumnIndexOrThrow(PurchaseHistoryStore.COL_PURCHASE_ID);
                while (cursor.moveToNext()) {
                    String id = cursor.getString(idPosition);
                    ids.add(id);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return ids;
    }

    /**
     * Closes the database and then the helper. The store cannot be used afterwards.
     */
    public final void close() {
        this.database.close();
        this.helper.close();
    }
}
