/*
 * Lets the user pick which book fields to include. There is one check box per entry of
 * R.array.bookFieldsList after the first, plus a select-all box. Slot i of selectedColumns holds
 * either CsvOptions.columnKeys[i + 1] or "ignoreValue". Save returns that array as the
 * selectedColumns extra with RESULT_OK, and only when at least one slot is set. The two listener
 * classes keep selectedColumns, manualSelected and allSelected in step with the boxes. The
 * instance state methods save and restore all of these.
 */
package com.valrotra.codex.manage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valrotra.codex.CodexActivity;
import com.valrotra.codex.R;
import com.valrotra.codex.ui.dialog.DialogResultListener;
import com.valrotra.codex.ui.dialog.MessageDialog;
import com.valrotra.codex.utils.CsvOptions;

import java.util.ArrayList;
import java.util.List;

public class SelectBookFieldsActivity extends SherlockFragmentActivity implements DialogResultListener {
	/**
	 * CheckBox objects in box order; index i matches slot i of selectedColumns and manualSelected.
	 */
	List checkBoxes;
	/**
	 * "ignoreValue" marks a field that is not chosen.
	 */
	String[] selectedColumns;
	/**
	 * Set for every box whose own listener has run, including runs caused by the select-all loop.
	 * Select-all leaves these slots to the box listeners.
	 */
	boolean[] manualSelected; 
	/**
	 * Whether select-all is in effect; the listeners check it to avoid reacting to each other's
	 * setChecked calls.
	 */
	boolean allSelected;
	private CheckBox selectAllCheckBox;
	private LinearLayout checkBoxContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_select_book_fields);
		
		// The warning text is shown only when the caller passes showWarning as true.
		boolean showWarning = getIntent().getBooleanExtra("showWarning", false);
		checkBoxContainer = (LinearLayout)findViewById(R.id.linearLayoutCheckboxes);
        selectAllCheckBox = (CheckBox)findViewById(R.id.checkBoxSelectAll);
        
        if (showWarning) {
        	TextView warningTextView = (TextView)findViewById(R.id.textViewWarning);
        	warningTextView.setVisibility(TextView.VISIBLE);
        }
		
        String[] bookFields = getResources().getStringArray(R.array.bookFieldsList);
        int bookFieldCount = bookFields.length - 1; // the list's first entry gets no check box
		this.selectedColumns = new String[bookFieldCount];
		this.manualSelected = new boolean[bookFieldCount];
		this.checkBoxes = new ArrayList(bookFieldCount);

		for (int i = 0; i < bookFieldCount; i++) {
			CheckBox box = new CheckBox(this);
			
			box.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			box.setText(bookFields[i+1]);
			// The tag carries the box index, which BookFieldCheckListener uses to find its slot.
			box.setTag(Integer.valueOf(i));
			
			selectedColumns[i] = "ignoreValue";
			manualSelected[i] = false;
			checkBoxes.add(box);
			
			checkBoxContainer.addView(box);
		}
		
		// Listeners are attached after the boxes exist, so building them fires none.
		bindCheckBoxListeners();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.edit_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item != null ? item.getItemId() : 0) {
		case android.R.id.home:
            Intent intent = new Intent(this, CodexActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
			handled = true;
			break;
			
		case R.id.item_save:
			boolean fieldSelected = false;
			
			// Example: if every slot is still "ignoreValue", an error dialog appears and the
			// screen stays open.
			for (String column : selectedColumns) {
				if (!"ignoreValue".equals(column)) {
					fieldSelected = true;
					break;
				}
			}
			
			if (!fieldSelected) {
				MessageDialog.show(getString(R.string.error),
						getString(R.string.export_no_field_selected),
						getSupportFragmentManager(),
						"noFieldSelectedDialog");
			} else {
				Intent bundleIntent = new Intent();
				// The array has one slot per box; unchosen fields remain "ignoreValue".
				bundleIntent.putExtra("selectedColumns", selectedColumns); 
				setResult(RESULT_OK, bundleIntent);
				finish();
			}
			
			handled = true;
			break;
			
		case R.id.item_cancel:
			setResult(Activity.RESULT_CANCELED);
			finish();				
			handled = true;
			break;
			
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
	}

	@Override
	public final void onDialogResult(DialogInterface dialog, int which,
			int id, String tag) {
		
	}
	
	//---------
	// Private
	//---------
	
	private void bindCheckBoxListeners() {
		// Each box gets its own BookFieldCheckListener instance, and all of them share this
		// activity's arrays.
		selectAllCheckBox.setOnCheckedChangeListener(new SelectAllListener());
		for (Object cBox : checkBoxes) {
			((CheckBox)cBox).setOnCheckedChangeListener(new BookFieldCheckListener());
		}
	}
	
	//---------------------
	// OnCheckListener API
	//---------------------
	
	private class SelectAllListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Ticking select-all fills every slot not yet touched by hand. The loop below then
			// ticks the boxes themselves.
			if (isChecked && !allSelected) {
				for (int i = 0; i < selectedColumns.length; i++) {
					if (!manualSelected[i]) {
						// Box i stands for label i + 1 of R.array.bookFieldsList, whose key is
						// columnKeys[i + 1].
						selectedColumns[i] = CsvOptions.columnKeys[i + 1];
					}	
				}
				// allSelected is set before the boxes are ticked. When the last box's listener
				// finds all slots filled, allSelected is already true and it does nothing.
				allSelected = true;
			} else if (!isChecked && allSelected) {
				for (int i = 0; i < selectedColumns.length; i++) {
					if (!manualSelected[i]) {
						selectedColumns[i] = "ignoreValue";
					}
				}

				// Cleared before the boxes are unticked, so their listeners do not untick
				// select-all again.
				allSelected = false;
			} else {
				// A box unticked by hand unticks select-all, and only that box changes; a box that
				// completes the set ticks select-all, and the columns stay as chosen.
				return;
			}
			
			// Each box shows the new state; its own listener then records the column.
			for (Object checkBox : checkBoxes) {
				((CheckBox)checkBox).setChecked(isChecked);
			}
		}
	}

	private class BookFieldCheckListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The tag set in onCreate gives this box's slot.
			int id = (Integer)buttonView.getTag();
			int checked = 0;
			
			if (isChecked) {
				// Example: box 0 stores columnKeys[1], because the list's first entry has no box.
				selectedColumns[id] = CsvOptions.columnKeys[id + 1];
			} else {
				selectedColumns[id] = "ignoreValue";
			}
			
			manualSelected[id] = true;
			
			// Counts the chosen slots to decide the select-all state.
			for (String column : selectedColumns) {
				if (!"ignoreValue".equals(column)) {
					checked += 1;
				}
			}
			
			// Example with three boxes: ticking the third while two are ticked gives 3, which
			// ticks select-all. Its listener then sees allSelected already true and returns.
			if (checked == selectedColumns.length) {
				allSelected = true;
				selectAllCheckBox.setChecked(true);
			} else if (allSelected) {
				allSelected = false;
				selectAllCheckBox.setChecked(false);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		if (savedInstanceState.containsKey("savedSelections")) {
			boolean[] checkedHolder = savedInstanceState.getBooleanArray("savedSelections");
			
			// Setting each box runs its listener, which rewrites selectedColumns and
			// manualSelected. The saved arrays restored next replace what those listeners wrote.
			for (int i = 0; i < checkedHolder.length; i++) {
				((CheckBox)checkBoxes.get(i)).setChecked(checkedHolder[i]);
			}
		}
		if (savedInstanceState.containsKey("savedSelectedColummns")) {
			// The saved selection replaces the array built in onCreate.
			selectedColumns = savedInstanceState.getStringArray("savedSelectedColummns");
		}
		if (savedInstanceState.containsKey("savedManualSelected")) {
			manualSelected = savedInstanceState.getBooleanArray("savedManualSelected");
		}
		// Select-all is ticked only if it was ticked when the state was saved; a missing key means
		// it was not.
		if (savedInstanceState.containsKey("savedAllSelected") && savedInstanceState.getBoolean("savedAllSelected")) {
			selectAllCheckBox.setChecked(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		boolean[] checkedHolder;
		
		if (checkBoxes != null) {
			// Box states are saved by index, and onRestoreInstanceState replays them in the same
			// order.
			checkedHolder = new boolean[checkBoxes.size()];
			
			for (int i = 0; i < checkBoxes.size(); i++) {
				checkedHolder[i] = ((CheckBox)checkBoxes.get(i)).isChecked();
			}
			outState.putBooleanArray("savedSelections", checkedHolder);
		}
		
		if (selectedColumns != null) {
			outState.putStringArray("savedSelectedColummns", selectedColumns);
		}

		if (manualSelected != null) {
			outState.putBooleanArray("savedManualSelected", manualSelected);
		}
		
		// The flag is stored only when select-all is ticked; its absence means it was not.
		if (selectAllCheckBox.isChecked()) {
			outState.putBoolean("savedAllSelected", true);
		}

		super.onSaveInstanceState(outState);
	}	
}
