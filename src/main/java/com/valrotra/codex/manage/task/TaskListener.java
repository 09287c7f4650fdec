/*
 * Callbacks for a task's progress, completion and error code.
 */
package com.valrotra.codex.manage.task;

public interface TaskListener {
    void onDone();

    void onProgress(int progress);

    void onError(int error);
}
