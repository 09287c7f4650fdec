package com.valrotra.codex.ui;

/**
 * Interface to use as parent with {@link BookAwareFragment}.
 *
 */
public interface BookViewer {

    /**
     * Registers the tab with an id so it can be found for future actions.
     *
     * @param fragment the fragment we're activating to store.
     */
    void registerTab(final BookAwareFragment fragment);

    /**
     * Updates the state of a tab so it can react accordingly.
     *
     * @param tabId the id of the tab to update.
     */
    void setTabState(final String tabId);

    /**
     * Register with the viewer that the tab is ready to receive data.
     *
     * @param fragment the fragment that is now ready.
     */
    void onTabReady(final BookAwareFragment fragment);

    /**
     * Retrieve and store a value from another part of the application.
     *
     * @param o the value to store.
     * @param tag the key of the data.
     */
    void storeValue(final Object o, final String tag);

    /**
     * If some fragment needs to prompt the user with a delete action with a
     * choice to opt out.
     *
     * @param tag in the enclosing activity that the dialog was attached to.
     *
     */
    void showConfirmDialog(String tag);

    /**
     * Shows an error dialog whose title and message are string resource ids, attached under the
     * given tag. BookLoanFragment uses it when marking a loan as returned fails.
     */
    void showErrorDialog(final int titleResourceId, final int messageResourceId, String tag);
}
