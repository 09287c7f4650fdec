/*
 * Passes bind events to SerializationActivity. On connect, it stores the service from the
 * SerializerBinder, registers the activity through setServiceCallback(false) and then calls
 * onServiceBound. On disconnect, it detaches the listener before clearing the reference, since
 * setServiceCallback needs a non-null service.
 */
package com.valrotra.codex.manage;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valrotra.codex.service.SerializerBinder;

public final class SerializationServiceConnection implements ServiceConnection {

    final SerializationActivity activity;

    protected SerializationServiceConnection(SerializationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.serializerService = ((SerializerBinder)service).getService();
        this.activity.setServiceCallback(false);
        this.activity.onServiceBound();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.activity.setServiceCallback(true);
        this.activity.serializerService = null;
    }
}
