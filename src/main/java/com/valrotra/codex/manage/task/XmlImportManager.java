/*
 * Keeps one process-wide import manager that builds a fresh XmlImportTask on each start and passes
 * the params through unchanged. The task reports back through this instance.
 */
package com.valrotra.codex.manage.task;

public final class XmlImportManager extends BackgroundTask {

  /** Singleton instance. */
  private static XmlImportManager instance;

  static final Integer SUCCESS = 0;

  private XmlImportTask importTask;

  private XmlImportManager() {
  }

  public synchronized static XmlImportManager getInstance() {
    if (instance == null) {
      instance = new XmlImportManager();
    }
    return instance;
  }

  @Override
  public final synchronized void start(Object... params) {
    setRunning(true);
    importTask = new XmlImportTask(this);
    importTask.execute(params);
  }

  @Override
  public final synchronized void cancel() {
    if (importTask != null) {
      // An AsyncTask runs only once, so the reference is dropped and start always creates a new
      // task.
      importTask.cancel(true);
      importTask = null;
    }
    clearPending();
    setRunning(false);
  }
}
