/*
 * Reacts to in-app billing callbacks for the about screen by updating its donation controls and
 * telling the user about outcomes. The support check enables donations and the donate button when
 * in-app billing is supported. A purchase that reaches the purchased state adds its product id to
 * the activity's purchases collection and relabels the button. Each billing result becomes a toast
 * or an error dialog, and a successful restore asks the activity's billing object to refresh.
 */
package com.valrotra.codex;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.valrotra.codex.billing.BillingListener;
import com.valrotra.codex.billing.BillingResultCode;
import com.valrotra.codex.billing.PurchaseState;
import com.valrotra.codex.ui.dialog.MessageDialog;

/**
 * Listener for in app billing checks
 */
final class AboutBillingListener extends BillingListener {

    /**
     * About screen whose purchases, donate button and billing object the callbacks below change
     * directly.
     */
    private final AboutActivity activity;

    /**
     * Constructs a new in app billing listener
     * @param a activity for in app billing
     * @param uiThreadFactory activity passed to the billing listener
     * @param handler handler passed to the billing listener
     */
    public AboutBillingListener(AboutActivity a, Activity uiThreadFactory, Handler handler) {
        // The UI activity and handler go only to the base listener; the about activity is kept
        // separately for the updates below.
        super(uiThreadFactory, handler);
        activity = a;
    }

    @Override
    public final void onPurchaseStateChanged(PurchaseState purchaseState, String productId) {
        Log.w(getClass().getName(), "Purchase state changed");
        // Only the PURCHASED state changes anything; any other state is just logged above.
        if (purchaseState == PurchaseState.PURCHASED) {
            Log.w(getClass().getName(), "Purchase state id PURCHASED");
            activity.purchases.add(productId);
            // The collection holds at least the id just added, so in practice each purchase
            // switches the button to its donate-again label.
            if ((activity.purchases.size() > 0)) {
                activity.donateButton.setText(R.string.billing_donate_again);
            }
        }
    }

    @Override
    public final void onBillingResult(BillingResultCode resultCode) {
        // Any code other than OK or user-cancelled, not just an explicit unsupported code, falls
        // through to the billing-not-supported dialog.
        if (resultCode == BillingResultCode.RESULT_OK) {
            Toast.makeText(activity, R.string.billing_thanks, Toast.LENGTH_SHORT).show();
        } else if (resultCode == BillingResultCode.RESULT_USER_CANCELED) {
            Toast.makeText(activity, R.string.billing_cancelled, Toast.LENGTH_SHORT).show();
        } else {
            MessageDialog.show(
                    activity.getString(R.string.error),
                    activity.getString(R.string.billing_not_supported),
                    activity.getSupportFragmentManager(), "billingNotSupportedDialog");
        }
    }

    @Override
    public final void onInAppSupportChecked(boolean supported, String apiVersion) {
        // A null API version is treated like "inapp"; a support report for any other version is
        // ignored, so it neither enables donations nor shows an error.
        if (apiVersion == null || apiVersion.equals("inapp")) {
            if (supported) {
                activity.enableDonations();
                activity.donateButton.setEnabled(true);
            } else {
                MessageDialog.show(
                        activity.getString(R.string.error),
                        activity.getString(R.string.billing_not_supported),
                        activity.getSupportFragmentManager(), "billingNotSupportedDialog");
            }
        }
    }

    @Override
    public final void onRestoreResult(BillingResultCode resultCode) {
        if (resultCode == BillingResultCode.RESULT_OK) {
            // Other restore results do nothing, with no message to the user.
            activity.billing.refresh();
        }
    }

}
