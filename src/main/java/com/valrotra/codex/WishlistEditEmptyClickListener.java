/*
 * Ignores clicks; the location click listener installs it on the location button while a location
 * search runs.
 */
package com.valrotra.codex;

import android.view.View;

/**
 * Listener for empty clicks on buttons.
 */
final class WishlistEditEmptyClickListener implements View.OnClickListener {

    private final WishlistEditActivity activity;

    WishlistEditEmptyClickListener(WishlistEditActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View w) {
    }
}
