/*
 * Builds either a one-button message or a list of choices, depending on whether an "items" array
 * was stored in the arguments. The static methods only pack title, message, id and items into the
 * arguments, and onCreateDialog reads them back. That lets the dialog be rebuilt from its
 * arguments alone. Button taps, item picks and every dismissal go to the host activity when it
 * implements the matching listener.
 */
package com.valrotra.codex.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A message with an OK button, or a list of choices. The answer goes to the host activity when it
 * is a {@link DialogResultListener}; closing goes to a {@link DialogListener}.
 */
public class MessageDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public static void show(String title, String message, FragmentManager manager, String tag) {
        // A plain message uses id 0.
        show(title, message, 0, manager, tag);
    }

    public static void show(String title, String message, int id, FragmentManager manager, String tag) {
        create(title, message, id, null).show(manager, tag);
    }

    /**
     * The picked item's index comes back as which, with id 1.
     */
    public static void showChoices(String title, String message, String[] items, FragmentManager manager,
            String tag) {
        // Id 1 marks a choice, and which carries the picked item's index: 2 for the third item.
        create(title, message, 1, items).show(manager, tag);
    }

    private static MessageDialog create(String title, String message, int id, String[] items) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("id", id);
        // A null items array is stored too, and that null is what later selects the message form.
        args.putStringArray("items", items);
        MessageDialog dialog = new MessageDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"));
        String[] items = getArguments().getStringArray("items");
        // In the list form the message is left out and no OK button is added.
        if (items != null) {
            builder.setItems(items, this);
        } else {
            builder.setMessage(getArguments().getString("message"))
                    .setPositiveButton(android.R.string.ok, this);
        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // For the OK button, which is DialogInterface.BUTTON_POSITIVE rather than an item index.
        if (getActivity() instanceof DialogResultListener) {
            ((DialogResultListener) getActivity()).onDialogResult(dialog, which, getArguments().getInt("id"), getTag());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // An AlertDialog also dismisses after a button or item is tapped. A DialogListener host
        // therefore gets both onDialogResult and onDialogDismissed for one answer.
        super.onDismiss(dialog);
        if (getActivity() instanceof DialogListener) {
            ((DialogListener) getActivity()).onDialogDismissed(getArguments().getInt("id"));
        }
    }
}
