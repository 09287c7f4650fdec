package com.valrotra.codex.ui.dialog;

import android.content.DialogInterface;

/**
 * Host of a {@link ConfirmDialog}: told which button was pressed, 1 for yes and 2 for no.
 */
public interface DialogButtonListener {

    void onDialogButtonClicked(DialogInterface dialog, int dialogId, int which, String tag);
}
