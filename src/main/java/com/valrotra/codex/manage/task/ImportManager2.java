package com.valrotra.codex.manage.task;

/**
 * Singleton that owns the current XML import task.
 */
public final class ImportManager2 extends BackgroundTask {

  /** Singleton instance. */
  private static ImportManager2 instance;

  static final Integer SUCCESS = 0;

  private ImportTask2 importTask;

  private ImportManager2() {
  }

  public synchronized static ImportManager2 getInstance() {
    if (instance == null) {
      instance = new ImportManager2();
    }
    return instance;
  }

  @Override
  public final synchronized void start(Object... params) {
    setRunning(true);
    // An AsyncTask can execute only once, so each start creates a new one.
    importTask = new ImportTask2(this);
    importTask.execute(params);
  }

  @Override
  public final synchronized void cancel() {
    if (importTask != null) {
      // Interrupts the worker; onCancelled then runs instead of onPostExecute.
      importTask.cancel(true);
      importTask = null;
    }
    clearPending();
    setRunning(false);
  }
}
