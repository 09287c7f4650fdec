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
        // Cancelling stops the search, and the location button gets its listener back for a retry.
        activity.stopLocating();
        activity.getLocationButton.setOnClickListener(new WishlistEditLocationClickListener(activity));
    }
}
