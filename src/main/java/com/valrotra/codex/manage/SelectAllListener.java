/*
 * Handles the select-all box of SelectBookFieldsActivity. Checking it checks and disables every
 * field box. Unchecking it re-enables the boxes and restores the user's earlier choices from
 * manualSelected.
 */
package com.valrotra.codex.manage;

import android.widget.CheckBox;
import android.widget.CompoundButton;

final class SelectAllListener implements CompoundButton.OnCheckedChangeListener {

    final SelectBookFieldsActivity activity;

    SelectAllListener(SelectBookFieldsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton source, boolean checked) {

        // The flag is raised for the loop so BookFieldCheckListener still updates selectedColumns
        // but leaves manualSelected alone.
        SelectAllListener.this.activity.allSelected = true;
        for (int i=0; i < SelectAllListener.this.activity.checkBoxes.size(); i++) {
            ((CheckBox) SelectAllListener.this.activity.checkBoxes.get(i)).setEnabled(!checked);

            // manualSelected is indexed the same way as checkBoxes, so box i gets back its own
            // earlier state.
            if (!checked) {
                ((CheckBox) SelectAllListener.this.activity.checkBoxes.get(i)).setChecked(
                        SelectAllListener.this.activity.manualSelected[i]);
            } else {
                ((CheckBox) SelectAllListener.this.activity.checkBoxes.get(i)).setChecked(true);
            }
        }

        SelectAllListener.this.activity.allSelected = false;
    }
}
