package com.valrotra.codex.manage.task;

/**
 * Receives the progress and the end of a {@link BookExportTask}.
 */
interface ExportCallback {

    Integer SUCCESS = 0;
    Integer OPEN_FAILED = 1;
    Integer WRITE_FAILED = 2;

    void onProgress(int progress);

    void onComplete();

    void onError(int error);
}
