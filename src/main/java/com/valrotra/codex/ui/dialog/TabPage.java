package com.valrotra.codex.ui.dialog;

import android.widget.DatePicker;

/**
 * Receives the dates and times picked in a {@link DateDialog}, and page changes of a tabbed
 * screen.
 */
public interface TabPage {

    /**
     * A date was picked; the month counts from 0.
     */
    void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, int dialogId);

    default void onTimeSet(int hourOfDay, int minute) {
    }

    default void onPageChanged(int index, int indexPrev) {
    }
}
