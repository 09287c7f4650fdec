/*
 * Receives a job's progress as current and total counts with text, then completion.
 */
package com.valrotra.codex.manage;

public interface ProgressListener {

    void onProgress(
            int currentProgress,
            int totalProgress,
            String text);

    void onFinished();
}
