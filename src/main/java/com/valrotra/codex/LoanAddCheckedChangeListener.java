package com.valrotra.codex;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Callback for showing the due date views when the on loan checkbox is
 * selected and clearing the saved due date when unselected.
 */
final class LoanAddCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private final LoanAddActivity activity;

    LoanAddCheckedChangeListener(LoanAddActivity a) {
        activity = a;
    }

    @Override
    public final void onCheckedChanged(CompoundButton dateButton, boolean isChecked) {
        // Checking only shows the due date views. Unchecking also clears the stored due date and
        // refreshes its text, so no hidden date remains.
        activity.dueDateLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        if (!isChecked) {
            LoanAddActivity.clearDueDate(activity);
            activity.updateDueDateText();
        }
    }
}
