/*
 * Starts a location search for the wishlist edit screen when the location button is clicked. It
 * creates a new location requester, disarms the button, shows progress and checks location
 * settings. Without a network provider it falls back to a GPS fix, and if that request also fails
 * it re-arms the button and tells the user no providers are available.
 */
package com.valrotra.codex;

import android.view.View;

import com.valrotra.codex.location.LocationRequester;
import com.valrotra.codex.ui.dialog.MessageDialog;
import com.valrotra.codex.utils.ViewUtils;

/**
 * Listener for start location clicks. Queries and displays location providers.
 */
final class WishlistEditLocationClickListener implements View.OnClickListener {

    private final WishlistEditActivity activity;

    WishlistEditLocationClickListener(WishlistEditActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View w) {
        ViewUtils.hideKeyboard(activity.getLocationButton);
        activity.locationProvider = new LocationRequester(activity);
        // Disarming keeps repeated clicks from starting parallel searches until something re-arms
        // the button.
        activity.getLocationButton.setOnClickListener(new WishlistEditEmptyClickListener(activity));
        WishlistEditActivity.showLocatingProgress(activity);
        WishlistEditActivity.checkLocationSettings(activity);
        if (!WishlistEditActivity.isNetworkProviderAvailable(activity)) {
            if (!activity.requestGpsFix()) {
                // When requestGpsFix also returns false, a fresh listener of this class makes the
                // button usable again for a retry.
                activity.getLocationButton.setOnClickListener(new WishlistEditLocationClickListener(
                        activity));
                MessageDialog.show(
                        activity.getString(R.string.location),
                        activity.getString(R.string.location_no_providers_available),
                        activity.getSupportFragmentManager(),
                        "noProvidersDialog");
            }
        }
    }
}
