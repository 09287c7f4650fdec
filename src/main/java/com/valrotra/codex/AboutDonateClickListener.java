package com.valrotra.codex;

import android.view.View;

/**
 * Listener for the donate button: buys a donation.
 */
final class AboutDonateClickListener implements View.OnClickListener {

    private final AboutActivity activity;

    AboutDonateClickListener(AboutActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View v) {
        activity.billing.purchase(AboutActivity.DONATION);
    }
}
