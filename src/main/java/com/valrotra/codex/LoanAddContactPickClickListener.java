/*
 * Asks where to pick a loan contact from by showing a dialog with two source choices, after hiding
 * the keyboard.
 */
package com.valrotra.codex;

import android.view.View;

import com.valrotra.codex.ui.dialog.MessageDialog;
import com.valrotra.codex.utils.ViewUtils;

/**
 * Listener class for clicks to select a contact.
 */
final class LoanAddContactPickClickListener implements View.OnClickListener {

    private final LoanAddActivity activity;

    LoanAddContactPickClickListener(LoanAddActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View view) {
        ViewUtils.hideKeyboard(activity.pickContactButton);

        // Order matters: index 0 is the device contacts option and index 1 the app's own option,
        // and whatever handles the choice sees these positions.
        String[] contactSourceOptions = new String[2];
        contactSourceOptions[0] = activity.getString(R.string.loan_dialog_contacts);
        contactSourceOptions[1] = activity.getString(R.string.loan_dialog_codex);

        // The tag pickContactSourceDialog identifies this dialog in the fragment manager.
        MessageDialog.showChoices(
                activity.getString(R.string.loan_dialog_contact_title),
                activity.getString(R.string.loan_dialog_contact_message),
                contactSourceOptions, activity.getSupportFragmentManager(),
                "pickContactSourceDialog");
    }

}
