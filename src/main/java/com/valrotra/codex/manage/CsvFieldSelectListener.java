/*
 * Records a spinner's choice for SelectCsvFieldsActivity: the spinner's field index, looked up in
 * spinnerIndexes, receives the column key at the chosen position.
 */
package com.valrotra.codex.manage;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.valrotra.codex.utils.CsvOptions;

final class CsvFieldSelectListener implements AdapterView.OnItemSelectedListener
{
    final SelectCsvFieldsActivity activity;
    
    CsvFieldSelectListener(SelectCsvFieldsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView source, View view, int pos, long id) {
        Spinner spinner = (Spinner)source;
        // The spinner must be registered in spinnerIndexes, or unboxing the missing value throws.
        int index = ((Integer)CsvFieldSelectListener.this.activity.spinnerIndexes.get(spinner)).intValue();
        // Spinner positions map to columnKeys with no offset, so position 0 gives columnKeys[0].
        this.activity.selectedColumns[index] = CsvOptions.columnKeys[pos];
    }

    @Override
    public void onNothingSelected(AdapterView source) {}
}
