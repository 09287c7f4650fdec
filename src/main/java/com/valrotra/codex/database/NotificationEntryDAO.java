/*
 * Counts and lists the notification entries in codex_notification. findAll and loadNotifications
 * return the same list, and queryNamed returns a new empty list on every call. Only a Context
 * constructor is offered.
 */
package com.valrotra.codex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrotra.codex.entity.NamedEntity;
import com.valrotra.codex.entity.NotificationEntry;

import java.util.ArrayList;
import java.util.List;

public class NotificationEntryDAO extends CodexDataAccess {

    public NotificationEntryDAO(Context context) {
        super(context);
    }

    @Override
    public final int count() {
        return countRows("codex_notification");
    }

    @Override
    public final List<Long> queryNamed(NamedEntity entity) {
        return new ArrayList<>();
    }

    @Override
    public final List<NotificationEntry> findAll() {
        return loadNotifications();
    }

    public final List<NotificationEntry> loadNotifications() {
        List<NotificationEntry> notifications = new ArrayList<>();

        final SQLiteDatabase database = getDatabase();
        // Ids are read in ascending notification_id order and each entry is loaded by id, so the
        // list follows that order. A null cursor yields an empty list.
        final Cursor cursor = database.query("codex_notification",
                new String[]{ "notification_id" }, null, null,
                null, null, "notification_id");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                NotificationEntry entry = new NotificationEntry(cursor.getLong(0));
                entry.loadById(database);
                notifications.add(entry);
            }
            cursor.close();
        }

        return notifications;
    }
}
