package com.valrotra.codex.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

/**
 * Shows a date picker, or a time picker, starting at now. The choice goes to the host activity, a
 * {@link TabPage}.
 */
public final class DateDialog {

    private DateDialog() {
    }

    /**
     * Shows a date picker; the date comes back with the id.
     */
    public static void show(int id, FragmentManager manager, String tag) {
        create(id, true).show(manager, tag);
    }

    /**
     * Shows a time picker.
     */
    public static void show(FragmentManager manager, String tag) {
        create(0, false).show(manager, tag);
    }

    private static DateDialogFragment create(int id, boolean date) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putBoolean("date", date);
        DateDialogFragment dialog = new DateDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }
}
