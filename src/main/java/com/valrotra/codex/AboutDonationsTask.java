package com.valrotra.codex;

import java.util.Set;

/**
 * Runnable that will update the donations to the GUI.
 */
final class AboutDonationsTask implements Runnable {
	final AboutActivity activity;
	private final Set donors;

	/**
	 * Constructor.
	 * @param activity Activity calling this task
	 */
	AboutDonationsTask(final AboutActivity activity, final Set donors) {
		this.activity = activity;
		this.donors = donors;
	}

	@Override
	public final void run() {
		// Donors accumulate in the activity's purchases. The label only switches to "donate
		// again" once the set is non-empty and is never switched back here.
		activity.purchases.addAll(donors);
		if (activity.purchases.size() > 0) {
			activity.donateButton.setText(R.string.billing_donate_again);
		}
	}
}
