/*
 * Opens the metadata SQLite database at schema version 1. On first creation, it runs two CREATE
 * TABLE IF NOT EXISTS statements: a history table keyed by a text id, and a quantity table keyed
 * by a text product id. PurchaseHistoryStore opens it through getWritableDatabase.
 */
package com.valrotra.codex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for the database holding the purchase history and the purchased quantities.
 */
public final class MetadataDatabaseHelper extends SQLiteOpenHelper {

    // ======================================================================================================
    // Static fields, initializations
    // ======================================================================================================

    private static final String[] createStatements = {
            "CREATE TABLE IF NOT EXISTS codex_history (history_id TEXT PRIMARY KEY NOT NULL, history_state INTEGER NULL, history_product_id TEXT NULL, history_developer_payload TEXT NULL, history_purchase_time INTEGER NULL)",
            "CREATE TABLE IF NOT EXISTS codex_purchased (purchase_id TEXT PRIMARY KEY NOT NULL, purchase_quantity INTEGER NULL)"
    };

    // ======================================================================================================
    // Lifecycle
    // ======================================================================================================

    public MetadataDatabaseHelper(Context context) {
        // Version 1 with an empty onUpgrade means that raising this number alone stores the new
        // version but leaves the tables unchanged.
        super(context, "CodexMetadataDatabase", null, 1);
    }

    // ======================================================================================================
    // Public behavior
    // ======================================================================================================

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // Runs both statements in order when the database file is first created.
        for (String createStatement : MetadataDatabaseHelper.createStatements) {
            database.execSQL(createStatement);
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }
}
