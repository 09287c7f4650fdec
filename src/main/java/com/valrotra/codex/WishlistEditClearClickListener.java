/*
 * Clears the activity's coordinate field to null and asks it to refresh the views that show the
 * coordinate.
 */
package com.valrotra.codex;

import android.view.View;

/**
 * Listener for the clear coordinates button.
 */
final class WishlistEditClearClickListener implements View.OnClickListener {

    private final WishlistEditActivity activity;

    WishlistEditClearClickListener(WishlistEditActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View w) {
        activity.coordinate = null;
        activity.updateCoordinateViews();
    }
}
