/*
 * Wraps the store billing calls and delivers every answer to a BillingListener as a runnable
 * posted through that listener. Bought products are written to a PurchaseHistoryStore opened in
 * the constructor. Calls into StoreBilling run on the calling thread; only the listener callbacks
 * are deferred. close must be called to release the store.
 */
package com.valrotra.codex.billing;

import com.valrotra.codex.database.PurchaseHistoryStore;

import stubs.billing.StoreBilling;

/**
 * Asks the app store for in-app support, purchases and restores, records the purchase states and
 * tells the listener.
 */
public final class BillingController {

    private final BillingListener listener;

    private final PurchaseHistoryStore store;

    public BillingController(BillingListener listener) {
        this.listener = listener;
        store = new PurchaseHistoryStore(listener.getActivity());
    }

    public void checkInAppSupport() {
        final boolean supported = StoreBilling.isSupported();
        listener.post(new Runnable() {
            @Override
            public void run() {
                listener.onInAppSupportChecked(supported, "inapp");
            }
        });
    }

    private void purchased(final String productId) {
        // The record id joins the product id and the current time in milliseconds, as in
        // "donation:" followed by that number, so each call makes a new id. The two time reads can
        // differ by a millisecond.
        store.recordPurchase(productId + ":" + System.currentTimeMillis(), productId, PurchaseState.PURCHASED,
                System.currentTimeMillis(), null);
        listener.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseStateChanged(PurchaseState.PURCHASED, productId);
            }
        });
    }

    private void result(final BillingResultCode code, final boolean restore) {
        listener.post(new Runnable() {
            @Override
            public void run() {
                if (restore) {
                    listener.onRestoreResult(code);
                } else {
                    listener.onBillingResult(code);
                }
            }
        });
    }

    /**
     * Asks the store to sell the product.
     */
    public void purchase(String productId) {
        StoreBilling.Answer answer = StoreBilling.purchase(productId);
        if (answer == StoreBilling.Answer.PAID) {
            purchased(productId);
            result(BillingResultCode.RESULT_OK, false);
        } else {
            // CANCELLED maps to USER_CANCELED; every other answer that is not PAID is reported as
            // BILLING_UNAVAILABLE.
            result(answer == StoreBilling.Answer.CANCELLED ? BillingResultCode.RESULT_USER_CANCELED
                    : BillingResultCode.RESULT_BILLING_UNAVAILABLE, false);
        }
    }

    /**
     * Asks the store for the products bought before.
     */
    public void restoreTransactions() {
        // Each restored product is recorded again under a new time-based id, and then one
        // RESULT_OK goes to onRestoreResult, even when nothing was restored.
        for (String productId : StoreBilling.restore()) {
            purchased(productId);
        }
        result(BillingResultCode.RESULT_OK, true);
    }

    /**
     * Tells the listener again of every product recorded as bought.
     */
    public void refresh() {
        for (Object productId : store.getPurchasedIds()) {
            // The store's set is raw, so each id is cast; the runnable captures this final copy.
            final String id = (String) productId;
            listener.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchaseStateChanged(PurchaseState.PURCHASED, id);
                }
            });
        }
    }

    public void close() {
        store.close();
    }
}
