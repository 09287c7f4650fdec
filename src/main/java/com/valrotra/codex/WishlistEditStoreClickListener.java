/*
 * Opens a store picker on click, hiding the keyboard first, and waits for the pick as a result
 * with request code 1.
 */
package com.valrotra.codex;

import android.content.Intent;
import android.view.View;

import com.valrotra.codex.entity.Store;
import com.valrotra.codex.utils.EntityUtils;
import com.valrotra.codex.utils.PickerMode;
import com.valrotra.codex.utils.ViewUtils;

/**
 * Listener for clicks on the store selection button.
 */
final class WishlistEditStoreClickListener implements View.OnClickListener {

    private final WishlistEditActivity activity;

    WishlistEditStoreClickListener(WishlistEditActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View w) {
        ViewUtils.hideKeyboard(activity.selectStoreButton);
        // The store built from the activity's current state is what the pick intent carries in
        // store-picker mode.
        Store store = activity.buildStore();
        Intent intent = EntityUtils.createPickIntent(activity, store, PickerMode.STORE);
        activity.startActivityForResult(intent, 1);
    }

}
