/*
 * Shared singleton that runs the RIS export: start builds a new BookExportTask with this manager
 * as its ExportCallback. The callbacks pass progress, completion and errors on to the
 * BackgroundTask listeners, and both completion and error clear the running flag.
 */
package com.valrotra.codex.manage.task;

/**
 * Manages a single {@link BookExportTask}, the RIS export.
 */
public final class RisExportManager extends BackgroundTask implements ExportCallback {

    private static RisExportManager instance;

    private BookExportTask task;

    private RisExportManager() {
    }

    public static synchronized RisExportManager getInstance() {
        if (instance == null) {
            instance = new RisExportManager();
        }
        return instance;
    }

    @Override
    public synchronized void start(Object... parameters) {
        setRunning(true);
        // An AsyncTask can execute only once, so each start needs a new task.
        task = new BookExportTask(this);
        task.execute(parameters);
    }

    @Override
    public synchronized void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        clearPending();
        setRunning(false);
    }

    @Override
    public void onProgress(int progress) {
        notifyProgress(progress);
    }

    @Override
    public void onComplete() {
        // The running flag is cleared before listeners are notified, so they see the export as
        // finished.
        setRunning(false);
        notifyDone();
    }

    @Override
    public void onError(int error) {
        setRunning(false);
        notifyError(error);
    }
}
