package com.valrotra.codex;

import android.content.DialogInterface;

/**
 * Callback to allow for stopping the location service when user cancels search.
 */
final class WishlistEditLocationCancelListener implements DialogInterface.OnCancelListener {

    private final WishlistEditActivity activity;

    WishlistEditLocationCancelListener(WishlistEditActivity a) {
        activity = a;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling stops the current search, then still requests a GPS fix; the result of that
        // request is not used.
        activity.stopLocating();
        activity.requestGpsFix();
    }
}
