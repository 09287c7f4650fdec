package com.valrotra.codex.manage;

import android.content.DialogInterface;

final class SerializationCancelListener implements DialogInterface.OnCancelListener {

    final SerializationActivity activity;

    SerializationCancelListener(SerializationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog stops the service only while this activity still controls the
        // service's lifetime.
        if (SerializationCancelListener.this.activity.stopOnDestroy) { 
            this.activity.stopSerializer();
        }
    }
}
