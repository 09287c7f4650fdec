package com.valrotra.codex;

import android.view.View;

/**
 * Listener for cover retry clicks after an unsuccessful download
 */
final class DownloadCoverRetryClickListener implements View.OnClickListener {

    private final DownloadCoverActivity activity;

    DownloadCoverRetryClickListener(DownloadCoverActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View v) {
        // Each retry click starts the cover download again through the activity.
        activity.startDownload();
    }

}
