/*
 * Shows the about text with the app's version and sets up a donate button backed by
 * BillingController. onCreate builds the controller with a listener tied to this activity and the
 * shared handler, and asks it to check in-app support. A worker thread reads the recorded purchase
 * ids and posts them back through the same handler, so AboutDonationsTask runs on the UI thread.
 * The billing callbacks and that task reach the activity through its package-private fields and
 * methods. The controller owns a purchase store that onDestroy closes.
 */
package com.valrotra.codex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.valrotra.codex.billing.BillingController;
import com.valrotra.codex.database.PurchaseHistoryStore;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's information, and donations through in-app billing.
 */
public class AboutActivity extends SherlockFragmentActivity {

    /** The product a donation buys. */
    static final String DONATION = "donation";

    /** The ids of the products bought. */
    final Set purchases = new HashSet();

    /**
     * The listener classes of this package reach this directly; it starts disabled.
     */
    Button donateButton;

    BillingController billing;

    /**
     * Guards enableDonations so that no restore starts while one is marked as running.
     */
    private boolean restoring;

    /**
     * Created when the activity is instantiated on the UI thread, so runnables posted to it run
     * there.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_about);
        // Stays empty if the package lookup fails, so the about text is formatted with an empty
        // version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            // no version is shown
        }
        ((TextView) findViewById(R.id.textViewAbout)).setText(getString(R.string.about_text, version));
        donateButton = (Button) findViewById(R.id.buttonDonate);
        donateButton.setEnabled(false);
        donateButton.setOnClickListener(new AboutDonateClickListener(this));
        billing = new BillingController(new AboutBillingListener(this, this, handler));
        billing.checkInAppSupport();
        // The purchases recorded before are read off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PurchaseHistoryStore store = new PurchaseHistoryStore(AboutActivity.this);
                // The store is opened and closed here on the worker thread; only the resulting set
                // crosses to the UI thread.
                final Set donors = store.getPurchasedIds();
                store.close();
                handler.post(new AboutDonationsTask(AboutActivity.this, donors));
            }
        }).start();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Billing is there: the purchases made on other devices are restored, once at a time.
     */
    final void enableDonations() {
        if (!restoring) {
            setRestoringFlag(true);
            billing.restoreTransactions();
            handler.post(new AboutFlagResetTask(this));
        }
    }

    final void setRestoringFlag(final boolean restoring) {
        this.restoring = restoring;
    }

    @Override
    protected void onDestroy() {
        billing.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;
        if (item != null && item.getItemId() == android.R.id.home) {
            final Intent intent = new Intent(this, CodexActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
