/*
 * Builds a date or time picker from the "date" argument, starting at the current moment. The
 * picked value goes to the host activity, which must implement TabPage. The date callback also
 * passes back the id the dialog was created with; the time callback passes none.
 */
package com.valrotra.codex.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * The picker shown by {@link DateDialog}. The choice goes to the host activity, a {@link TabPage}.
 */
public class DateDialogFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        if (getArguments().getBoolean("date")) {
            // Calendar.MONTH counts from 0, the same base the picker uses, so no offset is needed.
            return new DatePickerDialog(getActivity(), this, now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH));
        }
        // Uses a 24-hour clock when the device setting asks for one.
        return new TimePickerDialog(getActivity(), this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity()));
    }

    /**
     * A host that is not a TabPage throws a ClassCastException once a value is set.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        ((TabPage) getActivity()).onDateSet(view, year, monthOfYear, dayOfMonth, getArguments().getInt("id"));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        ((TabPage) getActivity()).onTimeSet(hourOfDay, minute);
    }
}
