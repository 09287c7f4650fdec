/*
 * Keeps the cover download activity's imageService field in step with the download service
 * binding, setting it on connection and clearing it on disconnection.
 */
package com.valrotra.codex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valrotra.codex.service.DownloadBinder;

/**
 * Connection object for service.
 */
final class DownloadCoverServiceConnection implements ServiceConnection {

    private final DownloadCoverActivity activity;

    DownloadCoverServiceConnection(DownloadCoverActivity a) {
        activity = a;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The progress task null-checks imageService, which stays null until the binder delivers
        // the service here.
        activity.imageService = ((DownloadBinder) service).getService();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        activity.imageService = null;
    }
}
