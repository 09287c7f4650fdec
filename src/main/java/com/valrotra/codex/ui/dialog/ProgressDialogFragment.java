/*
 * Shows a ProgressDialog configured from its arguments, either spinning or as a horizontal bar out
 * of 100. setProgress writes each value into the arguments as well as the live dialog. A dialog
 * recreated later, for example after rotation, therefore starts at the last value. The cancel
 * listener is a plain field rather than an argument. It is not restored when the fragment is
 * recreated, so it must be set again.
 */
package com.valrotra.codex.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A progress dialog, spinning or with a bar from 0 to 100. Cancelling it goes to the cancel
 * listener.
 */
public class ProgressDialogFragment extends DialogFragment {

    private DialogInterface.OnCancelListener cancelListener;

    public static ProgressDialogFragment newInstance(String title, String message, boolean indeterminate,
            int progress) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putBoolean("indeterminate", indeterminate);
        args.putInt("progress", progress);
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(getArguments().getString("title"));
        dialog.setMessage(getArguments().getString("message"));
        boolean indeterminate = getArguments().getBoolean("indeterminate");
        dialog.setIndeterminate(indeterminate);
        // The bar style and maximum apply only in determinate mode. Progress is a percentage, so
        // 45 fills the bar just under half.
        if (!indeterminate) {
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setProgress(getArguments().getInt("progress"));
        }
        return dialog;
    }

    public void setProgress(int progress) {
        getArguments().putInt("progress", progress);
        // Before the dialog exists, the value is only stored, and onCreateDialog applies it.
        if (getDialog() != null) {
            ((ProgressDialog) getDialog()).setProgress(progress);
        }
    }

    public DialogInterface.OnCancelListener getCancelListener() {
        return cancelListener;
    }

    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The base class handles the cancel first; the listener is optional.
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
}
