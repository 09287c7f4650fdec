/*
 * Saves the wishlist on click after hiding the keyboard, then refreshes the coordinate views.
 */
package com.valrotra.codex;

import android.view.View;

import com.valrotra.codex.utils.ViewUtils;

/**
 * Listener for starting wishlist save requests.
 */
final class WishlistEditSaveClickListener implements View.OnClickListener {

    private final WishlistEditActivity activity;

    WishlistEditSaveClickListener(WishlistEditActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View w) {
        ViewUtils.hideKeyboard(activity.getLocationButton);
        WishlistEditActivity.saveWishlist(activity);
        // This runs after the save, so the views show whatever values the save left on the
        // activity.
        activity.updateCoordinateViews();
    }
}
