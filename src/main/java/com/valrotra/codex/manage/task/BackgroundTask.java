/*
 * Buffers progress, done and error events for a TaskListener that may not be attached yet, and
 * replays them once one is set. Each notify method either calls the current listener and clears
 * its own pending slot, or stores the event for later. All listener access happens under
 * listenerLock. Subclasses supply start and cancel.
 */
package com.valrotra.codex.manage.task;

public abstract class BackgroundTask {
    private final Object listenerLock;
    private final Object runningLock;
    private TaskListener listener;
    private boolean running;
    private Integer pendingProgress;
    /**
     * Non-null marks a done event waiting for a listener; the object's value carries nothing.
     */
    private Object pendingDone;
    private Integer pendingError;

    protected BackgroundTask() {
        listenerLock = new Object();
        runningLock = new Object();
    }

    protected final void notifyProgress(int progress) {
        synchronized (listenerLock) {
            // A value of -1 only drops buffered progress and never reaches a listener.
            if (progress == -1) {
                pendingProgress = null;
            } else if (listener != null) {
                listener.onProgress(progress);
                pendingProgress = null;
            } else {
                // Only the latest progress is kept, so 10 then 40 with no listener replays just
                // 40.
                pendingProgress = progress;
            }
        }
    }

    public abstract void start(Object... parameters);

    public final void setListener(TaskListener listener) {
        synchronized (listenerLock) {
            this.listener = listener;

            // Without a listener the events stay buffered for the next one. Otherwise each is
            // replayed, progress, then done, then error, and everything pending is cleared
            // afterwards. The notify calls re-enter listenerLock, which Java allows on the same
            // thread.
            if (listener == null) {
                return;
            }
            if (pendingProgress != null) {
                notifyProgress(pendingProgress);
            }
            if (pendingDone != null) {
                notifyDone();
            }
            if (pendingError != null) {
                notifyError(pendingError);
            }

            clearPending();
        }
    }

    /**
     * Guarded by its own lock, separate from the listener events.
     */
    public final void setRunning(boolean running) {
        synchronized (runningLock) {
            this.running = running;
        }
    }

    protected final void notifyError(int pDuration) {
        synchronized (listenerLock) {
            if (listener != null) {
                listener.onError(pDuration);
                pendingError = null;
            } else {
                // As with progress, a later error replaces an earlier buffered one.
                pendingError = pDuration;
            }
        }
    }

    public abstract void cancel();

    /**
     * Takes no lock itself; setListener calls it while holding listenerLock.
     */
    protected final void clearPending() {
        pendingProgress = null;
        pendingDone = null;
        pendingError = null;
    }

    protected final void notifyDone() {
        synchronized (listenerLock) {
            if (listener != null) {
                listener.onDone();
                pendingDone = null;
            } else {
                pendingDone = new Object();
            }
        }
    }
}
