/*
 * Keeps one process-wide manager for XML export. start marks it running and hands its parameters
 * to a fresh XmlExportTask that gets this manager as owner. cancel stops that task, clears pending
 * work and marks the manager idle.
 */
package com.valrotra.codex.manage.task;

/**
 * A process-wide singleton obtained through getInstance.
 */
public final class XmlExportManager extends BackgroundTask {
    static final Integer RESULT_OK = 0;
    static final Integer RESULT_ERROR = 1;

    private static XmlExportManager instance;
    private XmlExportTask task;

    private XmlExportManager() {
    }

    /**
     * synchronized, so two threads calling at once cannot create two instances.
     */
    public static synchronized XmlExportManager getInstance() {
        if (instance == null) {
            instance = new XmlExportManager();
        }

        return instance;
    }

    @Override
    public final synchronized void start(Object... parameters) {
        setRunning(true);

        task = new XmlExportTask(this);

        task.execute(parameters);
    }

    @Override
    public final synchronized void cancel() {
        // task is null before the first start and after a cancel, yet pending work and the running
        // flag are still reset.
        if (task != null) {
            task.cancel(true);

            task = null;
        }

        clearPending();
        setRunning(false);
    }
}
