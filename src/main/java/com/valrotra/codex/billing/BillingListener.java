/*
 * Base for the billing callbacks. BillingController posts each of the four abstract methods as a
 * runnable to the given handler, so they run on that handler's thread, and it uses the activity as
 * the context for its purchase store.
 */
package com.valrotra.codex.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the answers of in-app billing on the UI thread, through the handler.
 */
public abstract class BillingListener {

    private final Activity uiThreadFactory;

    private final Handler handler;

    public BillingListener(Activity uiThreadFactory, Handler handler) {
        this.uiThreadFactory = uiThreadFactory;
        this.handler = handler;
    }

    public abstract void onPurchaseStateChanged(PurchaseState purchaseState, String productId);

    public abstract void onBillingResult(BillingResultCode resultCode);

    public abstract void onInAppSupportChecked(boolean supported, String apiVersion);

    public abstract void onRestoreResult(BillingResultCode resultCode);

    /**
     * Package-private, so only the billing package reads the activity and posts through the
     * handler.
     */
    final Activity getActivity() {
        return uiThreadFactory;
    }

    final void post(Runnable callback) {
        handler.post(callback);
    }
}
