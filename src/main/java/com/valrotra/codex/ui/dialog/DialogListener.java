package com.valrotra.codex.ui.dialog;

/**
 * Host that is also told when a dialog of the given id goes away without an answer: a message is
 * closed, or a confirmation is cancelled.
 */
public interface DialogListener extends DialogButtonListener {

    void onDialogDismissed(int dialogId);
}
