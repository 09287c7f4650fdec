package com.valrotra.codex.manage.task;

import android.os.AsyncTask;

/**
 * A CSV export or import run by a {@link CsvManager}: its progress, as done and total counts, and
 * its result code go to the manager.
 */
abstract class CsvTask extends AsyncTask {

    private final CsvManager manager;

    CsvTask(CsvManager manager) {
        this.manager = manager;
    }

    @Override
    protected void onPreExecute() {
        manager.notifyProgress(-1);
    }

    @Override
    protected void onProgressUpdate(Object... progress) {
        manager.progress((Integer) progress[0], (Integer) progress[1]);
    }

    @Override
    protected void onPostExecute(Object result) {
        manager.finish((Integer) result);
    }
}
