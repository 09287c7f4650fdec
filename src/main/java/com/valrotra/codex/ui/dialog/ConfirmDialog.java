package com.valrotra.codex.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.valrotra.codex.R;

/**
 * A yes or no question. The button goes to the host activity when it is a
 * {@link DialogButtonListener}: 1 for yes, 2 for no. A cancelled question goes to a
 * {@link DialogListener}.
 */
public class ConfirmDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * @param cancelable whether the question may be left without an answer.
     */
    public static void show(String title, String message, boolean cancelable, int id, FragmentManager manager,
            String tag) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("id", id);
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(args);
        dialog.setCancelable(cancelable);
        dialog.show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.yes, this)
                .setNegativeButton(R.string.no, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (getActivity() instanceof DialogButtonListener) {
            ((DialogButtonListener) getActivity()).onDialogButtonClicked(dialog, getArguments().getInt("id"),
                    which == DialogInterface.BUTTON_POSITIVE ? 1 : 2, getTag());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() instanceof DialogListener) {
            ((DialogListener) getActivity()).onDialogDismissed(getArguments().getInt("id"));
        }
    }
}
