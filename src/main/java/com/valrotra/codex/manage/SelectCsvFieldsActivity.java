/*
 * Lets the user map each CSV field to a book column before an import. onCreate reads fieldCount
 * and the firstLine sample from the intent and builds one label and one spinner per field. Each
 * spinner is registered in spinnerIndexes, and CsvFieldSelectListener writes its choice into
 * selectedColumns at that field's index. Save returns selectedColumns only when some field maps to
 * book_title. The state methods save and restore both the spinner positions and the array.
 */
package com.valrotra.codex.manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valrotra.common.StringUtils;
import com.valrotra.codex.CodexActivity;
import com.valrotra.codex.R;
import com.valrotra.codex.ui.dialog.DialogResultListener;
import com.valrotra.codex.ui.dialog.MessageDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SelectCsvFieldsActivity extends SherlockFragmentActivity
    implements DialogResultListener
{
    /**
     * Holds one column key per CSV field, starting as "ignoreValue". It stays null when the intent
     * has no extras or fieldCount is not positive.
     */
    String[] selectedColumns;
    
    /**
     * Map to link each Spinner with the csv file field related
     */
    Map spinnerIndexes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_select_csv_fields);

        Bundle extras = getIntent().getExtras();
        this.spinnerIndexes = new HashMap();
        
        if (extras != null) {
            int fieldCount = extras.getInt("fieldCount");
            String first[] = extras.getStringArray("firstLine");
            
            if (fieldCount > 0) {
                this.selectedColumns = new String[fieldCount];

                LinearLayout wrapperLayout = (LinearLayout) this.findViewById(R.id.linearLayoutFields);

                for (int i=0; i < fieldCount; i++) {
                    
                    // A missing or short firstLine array gives an empty preview; for example, with
                    // fieldCount 5 and three sample values, fields 4 and 5 show no text.
                    String firstLineTxt = (first != null && i < first.length && i >= 0) ? first[i] : "";

                    TextView textView = new TextView(this);
                    // The title shows the 1-based field number and the sample value shortened by
                    // StringUtils.truncate to 20.
                    textView.setText(getString(
                            R.string.import_select_field_title,
                            i+1,
                            StringUtils.truncate(firstLineTxt, 20)));

                    wrapperLayout.addView(textView);

                    Spinner spinner = new Spinner(this);

                    spinner.setPromptId(R.string.import_select_field);

                    // Every spinner lists R.array.bookFieldsList, whose positions index
                    // CsvOptions.columnKeys directly.
                    ArrayAdapter<CharSequence> adapter =
                        ArrayAdapter.createFromResource(
                                this,
                                R.array.bookFieldsList,
                                android.R.layout.simple_spinner_item);

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);

                    spinner.setOnItemSelectedListener(
                            new CsvFieldSelectListener(this));

                    wrapperLayout.addView(spinner);
                    ((LinearLayout.LayoutParams) spinner.getLayoutParams()).setMargins(0, 0, 0, 10);

                    // The key is the spinner and the value is the autoboxed field index; the
                    // listener and both state methods rely on this map.
                    this.spinnerIndexes.put(spinner, i);
                    this.selectedColumns[i] = "ignoreValue";
                }
            }
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // A null item becomes 0 and falls to the default branch.
        switch(item == null ? 0 : item.getItemId()) {
        case android.R.id.home:
            Intent intent = new Intent(this, CodexActivity.class);
            // CLEAR_TOP returns to an existing CodexActivity instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            result = true;
            break;

        case R.id.item_save:
            // The title column is required
            boolean titleMissing = true;
            for (String column : this.selectedColumns) {
                if ("book_title".equals(column)) {
                    titleMissing = false;
                    break;
                }
            }

            // The dialog only informs the user; the activity stays open so the mapping can be
            // corrected.
            if (titleMissing) {
                MessageDialog.show(
                        getString(R.string.error),
                        getString(R.string.import_book_title_field_missing),
                        getSupportFragmentManager(),
                        "titleNotFoudDialog");
            } else {
                Intent i = new Intent();
                // The array is returned in field order, so index i describes CSV field i.
                i.putExtra("selectedColumns", this.selectedColumns);
                setResult(RESULT_OK, i);
                finish();
            }
            break;

        case R.id.item_cancel:
            setResult(RESULT_CANCELED);
            finish();
            break;

        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    /**
     * Dialog results are ignored; the title-missing dialog needs no follow-up.
     */
    @Override
    public final void onDialogResult(
            DialogInterface dialog,
            int which,
            int id,
            String tag)
    {}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // onCreate has already rebuilt spinnerIndexes with the same field count, so each spinner's
        // index matches its slot in the saved array.
        if (savedInstanceState.containsKey("savedSelections")) {
            int[] selections = savedInstanceState.getIntArray("savedSelections");

            for (Iterator spinners = this.spinnerIndexes.entrySet().iterator(); spinners.hasNext();) {
                Map.Entry spinnerEntry = (Map.Entry) spinners.next();

                ((Spinner)spinnerEntry.getKey()).setSelection(selections[((Integer)spinnerEntry.getValue()).intValue()]);
            }
        }

        // selectedColumns is restored after the spinners, taking the saved array as the final
        // word.
        if (savedInstanceState.containsKey("savedSelectedColummns")) {
            this.selectedColumns = savedInstanceState.getStringArray("savedSelectedColummns");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (this.spinnerIndexes != null) {
            // Indexes run from 0 to size minus 1, so every slot of the array is filled.
            int[] selections = new int[this.spinnerIndexes.size()];

            for (Iterator spinners = this.spinnerIndexes.entrySet().iterator(); spinners.hasNext();) {
                Map.Entry spinnerEntry = (Map.Entry)spinners.next();

                selections[((Integer)spinnerEntry.getValue()).intValue()] =
                    ((Spinner)spinnerEntry.getKey()).getSelectedItemPosition();
            }

            outState.putIntArray("savedSelections", selections);
        }

        if (this.selectedColumns != null) {
            outState.putStringArray("savedSelectedColummns", this.selectedColumns);
        }

        super.onSaveInstanceState(outState);
    }
}
