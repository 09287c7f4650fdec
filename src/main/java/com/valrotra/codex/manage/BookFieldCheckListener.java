/*
 * Keeps SelectBookFieldsActivity's column choices in step with its field check boxes. Each check
 * or uncheck writes a column key or "ignoreValue" into selectedColumns at that box's list index.
 * It also records the user's own choice in manualSelected, unless SelectAllListener is changing
 * the boxes in bulk.
 */
package com.valrotra.codex.manage;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valrotra.codex.utils.CsvOptions;

final class BookFieldCheckListener implements CompoundButton.OnCheckedChangeListener {

    final SelectBookFieldsActivity activity;

    BookFieldCheckListener(SelectBookFieldsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton source, boolean checked) {
        int position = -1;

        if (source instanceof CheckBox) {
            CheckBox checkBox = (CheckBox)source;
            // A box that is not in checkBoxes gives -1 and is ignored.
            position =
                BookFieldCheckListener.this.activity.checkBoxes.indexOf(checkBox);

            if (position >= 0) {
                if (checked) {
                    // Check boxes are offset by one against columnKeys, so box 0 maps to
                    // columnKeys[1]; for example, checking box 2 stores columnKeys[3].
                    BookFieldCheckListener.this.activity.selectedColumns[position] =
                        CsvOptions.columnKeys[position + 1];
                } else {
                    BookFieldCheckListener.this.activity.selectedColumns[position] =
                        "ignoreValue";
                }

                // allSelected is true only while SelectAllListener runs its loop, so bulk changes
                // never overwrite the remembered manual choices.
                if (!BookFieldCheckListener.this.activity.allSelected) {
                    BookFieldCheckListener.this.activity.manualSelected[position] = checked;
                }
            }
        }
    }
}
