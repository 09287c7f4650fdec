/*
 * Dialog cancel listener that ends a serialization run by calling the activity's stopSerializer.
 */
package com.valrotra.codex.manage;

import android.content.DialogInterface;

final class SerializationCancelListener implements DialogInterface.OnCancelListener {

    final SerializationActivity activity;

    SerializationCancelListener(SerializationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the progress dialog stops the job.
        this.activity.stopSerializer();
    }
}
