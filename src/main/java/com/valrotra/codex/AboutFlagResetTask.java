package com.valrotra.codex;

/**
 * Runnable that resets the restoring flag of the about activity.
 */
final class AboutFlagResetTask implements Runnable {
	final AboutActivity activity;

	/**
	 * Constructor.
	 * @param activity Activity calling this task
	 */
	AboutFlagResetTask(final AboutActivity activity) {
		this.activity = activity;
	}

	/**
	 * Clears the activity's restoring flag when run.
	 */
	@Override
	public final void run() {
		activity.setRestoringFlag(false);
	}
}
