/*
 * Does nothing on click; installing it as a button's listener disables that button's action while
 * the button stays clickable.
 */
package com.valrotra.codex;

import android.view.View;

/**
 * Listener for empty button clicks during download.
 */
final class DownloadCoverEmptyClickListener implements View.OnClickListener {

    private final DownloadCoverActivity activity;

    DownloadCoverEmptyClickListener(DownloadCoverActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View v) {
    }

}
