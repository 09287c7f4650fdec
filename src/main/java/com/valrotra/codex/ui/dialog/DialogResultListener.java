package com.valrotra.codex.ui.dialog;

import android.content.DialogInterface;

/**
 * Host of a {@link MessageDialog}: told when its message is confirmed, with the id it was shown
 * with, or which item of a choice was picked, with 1 as the id.
 */
public interface DialogResultListener {

    void onDialogResult(DialogInterface dialog, int which, int id, String tag);
}
