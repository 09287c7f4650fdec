/*
 * Lazily creates one shared manager that starts an RIS import as a background task and can cancel
 * it. start marks the manager running, then executes a new task that reports back to this manager.
 */
package com.valrotra.codex.manage.task;

/**
 * Manages a single {@link RisImportTask}.
 */
public final class RisImportManager extends BackgroundTask {

    static final Integer RESULT_OK = 0;

    private RisImportTask task;

    private static RisImportManager instance;

    private RisImportManager(){}

    /**
     * Returns the shared instance of {@link RisImportManager}
     */
    public synchronized static RisImportManager getInstance() {
        if(instance == null) {
            instance = new RisImportManager();
        }
        return instance;
    }

    @Override
    public final void start(Object... params) {
        setRunning(true);
        task = new RisImportTask(this);
        task.execute(params);
    }

    @Override
    public final void cancel() {

        // With no task started, cancel still clears pending work and resets the running flag.
        if (task != null) {
            task.cancel(true);
            task = null;
        }

        clearPending();

        setRunning(false);

    }
}
