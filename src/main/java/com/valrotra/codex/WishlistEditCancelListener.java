package com.valrotra.codex;

import android.content.DialogInterface;

/**
 * Callback to allow for stopping the location service when user cancels search.
 */
final class WishlistEditCancelListener implements DialogInterface.OnCancelListener {

    private final WishlistEditActivity activity;

    WishlistEditCancelListener(WishlistEditActivity a) {
        activity = a;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // After stopping, the location button gets a new location listener again, replacing the
        // no-op one set when locating began.
        activity.stopLocating();
        activity.getLocationButton.setOnClickListener(new WishlistEditLocationClickListener(
                activity));
    }

}
