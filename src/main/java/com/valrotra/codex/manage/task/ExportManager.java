package com.valrotra.codex.manage.task;

/**
 * Manages a single {@link ImportTask}.
 */
public final class ExportManager extends BackgroundTask {

    static final Integer RESULT_OK = 0;

    private ImportTask task;

    private static ExportManager instance;

    private ExportManager(){}

    /**
     * Returns the shared instance of {@link ExportManager}
     */
    public synchronized static ExportManager getInstance() {
        if(instance == null) {
            instance = new ExportManager();
        }
        return instance;
    }

    @Override
    public final void start(Object... params) {
        setRunning(true);
        // Each start builds a new task because an AsyncTask can execute only once.
        task = new ImportTask(this, (byte) 0);
        task.execute(params);
    }

    @Override
    public final void cancel() {

        if (task != null) {
            task.cancel(true);
            // The reference is cleared so that a second cancel does nothing.
            task = null;
        }

        clearPending();

        setRunning(false);

    }
}
