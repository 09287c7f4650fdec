/*
 * Opens the due date picker after resetting the activity's stored date and time state and hiding
 * the keyboard.
 */
package com.valrotra.codex;

import android.view.View;

import com.valrotra.codex.ui.dialog.DateDialog;
import com.valrotra.codex.utils.ViewUtils;

/**
 * Listener class for setting a custom due date.
 */
final class LoanAddDateClickListener implements View.OnClickListener {

    private final LoanAddActivity activity;

    LoanAddDateClickListener(LoanAddActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View view) {
        // Both resets run before the dialog is shown, so the picker opens on reset state.
        LoanAddActivity.resetDateState(activity);
        LoanAddActivity.resetTimeState(activity);
        ViewUtils.hideKeyboard(activity.pickDateButton);
        DateDialog.show(
                3841, activity.getSupportFragmentManager(),
                "selectDateDialog");
    }

}
