package com.valrotra.codex;

import android.os.AsyncTask;

/**
 * Async task to poll for download completion and show download progress.
 */
final class DownloadCoverProgressTask extends AsyncTask {

    private final DownloadCoverActivity activity;

    DownloadCoverProgressTask(DownloadCoverActivity a) {
        activity = a;
    }

    /**
     * Sleep for 1s steps, publishing progress, until the async task is cancelled.
     */
    private Void waitUntilCancelled() {
        // Polls once per second until cancelled. An interrupt only cuts one sleep short, and the
        // loop then checks isCancelled again.
        while (!isCancelled()) {
            try {
                Thread.sleep(1000);
                publishProgress();
            } catch (InterruptedException e) {
                // too bad
            }
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object... args) {
        return waitUntilCancelled();
    }

    @Override
    protected final void onPostExecute(Object args) {
        updateDownloadState();
    }

    /**
     * Normal completion and cancellation end in the same state update.
     */
    @Override
    protected final void onCancelled() {
        updateDownloadState();
    }

    /**
     * Updates the activity once polling has ended, finishing the download
     * when the service has a result and showing an error otherwise.
     */
    private void updateDownloadState() {
        // Counts as failed only when a bound service has no result; an unbound service is not
        // counted as failed.
        boolean failed = activity.imageService != null && !activity.imageService.hasResult();
        activity.stopDownload(failed);
        if (activity.imageService != null && activity.imageService.hasResult()) {
            activity.hideProgress();
            activity.finishDownload();
            activity.invalidateOptionsMenu();
        } else if (activity.pendingResult) {
            activity.showErrorDialog();
        }
    }

    @Override
    protected final void onProgressUpdate(Object... args) {
        // Once a bound service stops downloading, cancel(true) ends the polling loop, and
        // onCancelled then updates the state.
        if (activity.imageService != null && !activity.imageService.isDownloading()) {
            activity.cancelDownload();
            cancel(true);
        }
    }

}
