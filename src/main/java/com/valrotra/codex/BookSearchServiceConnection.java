/*
 * Hands the bound book search service to the search activity and makes the activity the listener
 * of its book source. On connection, an ISBN that was waiting for the binding is downloaded at
 * once; on disconnection the listener is removed and the service reference cleared, with
 * serviceBound tracking both events.
 */
package com.valrotra.codex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valrotra.common.StringUtils;
import com.valrotra.codex.service.BookSearchBinder;

/**
 * Connection to service binder.
 */
final class BookSearchServiceConnection implements ServiceConnection {

    private final BookSearchActivity activity;

    BookSearchServiceConnection(BookSearchActivity a) {
        activity = a;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.downloadService = ((BookSearchBinder) service).getService();
        activity.downloadService.getBookSource().setListener(activity);
        // A non-empty pendingIsbn is a request waiting for the service; it starts now that the
        // service exists.
        if (StringUtils.isNotEmpty(activity.pendingIsbn)) {
            activity.downloadByIsbn(activity.pendingIsbn);
            activity.showProgress();
        }
        activity.serviceBound = true;
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The listener is detached before the reference is dropped, so the book source stops
        // calling back into the activity.
        activity.downloadService.getBookSource().setListener(null);
        activity.downloadService = null;
        activity.serviceBound = false;
    }
}
