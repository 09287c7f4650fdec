package com.valrotra.codex.manage.task;

import android.os.AsyncTask;

/**
 * Manages a single CSV export ({@link CsvExportTask}) or CSV import ({@link CsvImportTask}).
 */
public final class CsvManager extends BackgroundTask {

    static final Integer RESULT_OK = 0;

    private static CsvManager exporter;
    private static CsvManager importer;

    private final boolean export;

    private AsyncTask task;

    private CsvManager(boolean export) {
        this.export = export;
    }

    public static synchronized CsvManager getExporter() {
        if (exporter == null) {
            exporter = new CsvManager(true);
        }
        return exporter;
    }

    public static synchronized CsvManager getImporter() {
        if (importer == null) {
            importer = new CsvManager(false);
        }
        return importer;
    }

    @Override
    public synchronized void start(Object... parameters) {
        setRunning(true);
        task = export ? new CsvExportTask(this) : new CsvImportTask(this);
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

    /**
     * Reports the end of a task: RESULT_OK or an error code.
     */
    void finish(Integer result) {
        setRunning(false);
        if (RESULT_OK.equals(result)) {
            notifyDone();
        } else {
            notifyError(result);
        }
    }

    /**
     * Reports progress as the percentage of done out of total.
     */
    void progress(int done, int total) {
        notifyProgress(total == 0 ? 0 : done * 100 / total);
    }
}
