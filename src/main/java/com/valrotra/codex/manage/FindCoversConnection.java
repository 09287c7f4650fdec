/*
 * Links FindCoversActivity to its covers service. On connect, the binder is cast to LocalBinder,
 * the service is stored and the activity becomes its progress listener. On disconnect, the
 * listener is removed and the activity's reference and bound flag are cleared.
 */
package com.valrotra.codex.manage;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valrotra.codex.service.LocalBinder;

public final class FindCoversConnection implements ServiceConnection {

    final FindCoversActivity activity;

    protected FindCoversConnection(FindCoversActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.coversService = ((LocalBinder)service).getService();
        this.activity.coversService.setProgressListener(this.activity);
        // serviceBound turns true only once the connection is live, not when binding is requested.
        this.activity.serviceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.activity.coversService.setProgressListener(null);
        this.activity.coversService = null;
        this.activity.serviceBound = false;
    }
}
