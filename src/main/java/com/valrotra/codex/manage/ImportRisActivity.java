/*
 * Runs a RIS file import and reports its progress, errors and success in dialogs. The save menu
 * item checks that a path was entered, sets importRequested and calls startSerializer. When
 * onServiceBound runs, it hands the path and the two check box choices to the serializer service's
 * importRis. The TaskListener callbacks then show dialogs. If showing a dialog throws
 * IllegalStateException, the event is kept in a pending field and shown again by onResume. A
 * dialog result with id 2, the id the success dialog uses, ends the screen with RESULT_OK.
 */
package com.valrotra.codex.manage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.actionbarsherlock.view.MenuItem;
import com.valrotra.codex.R;
import com.valrotra.common.StringUtils;
import com.valrotra.codex.ui.dialog.DialogResultListener;
import com.valrotra.codex.ui.dialog.MessageDialog;
import com.valrotra.codex.ui.dialog.ProgressDialogFragment;
import com.valrotra.codex.manage.task.TaskListener;
import com.valrotra.codex.utils.FileStorage;

public class ImportRisActivity extends SerializationActivity implements TaskListener, DialogResultListener {

	private EditText pathField;
	private ImageButton selectFileButton;
	private CheckBox ignoreDuplicatesCheckBox;
	private CheckBox ignoreNonBooksCheckBox;
	
	/**
	 * Set when the success dialog could not be shown; onResume shows it and clears the flag.
	 */
	private boolean successPending;
	/**
	 * Set only by the save item and read in onServiceBound, so a bind that no save started imports
	 * nothing.
	 */
	private boolean importRequested = false;
	
	/**
	 * -1 means no progress is waiting; any value from 0 up is shown again by onResume.
	 */
	private int pendingProgress = -1;
	/**
	 * -1 means no error is waiting; codes from 0 up are shown again by onResume.
	 */
	private int pendingErrorCode = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_import_export_ris);
	
		this.pathField = (EditText)findViewById(R.id.editTextSelectFile);
        this.selectFileButton = (ImageButton)findViewById(R.id.imageButtonSelectFile);
        this.ignoreDuplicatesCheckBox = (CheckBox)findViewById(R.id.checkBoxIgnoreDuplicates);
        this.ignoreNonBooksCheckBox = (CheckBox)findViewById(R.id.checkBoxIgnoreNonBooks);
        CheckBox lineLengthCheckBox = (CheckBox)findViewById(R.id.checkBoxBreakLongLines);
        // This layout's line-break box is hidden on this screen, and this class never reads it.
        lineLengthCheckBox.setVisibility(CheckBox.GONE);
        
        selectFileButton.setOnClickListener(new ExportClickListener(this, selectFileButton, "ris", true));
        pathField.setText(getFilePath("ris"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		// A null item is mapped to 0, which matches no resource id, so it falls to the default
		// branch.
		switch (item != null ? item.getItemId() : 0) {
			case R.id.item_save:
				try {
					// With an empty path only an error dialog appears; no flag is set and no
					// serializer is started.
					if (StringUtils.isEmpty(StringUtils.getText(pathField))) {
						MessageDialog.show(getString(R.string.error), getString(R.string.import_file_name_missing), getSupportFragmentManager(), "noFileNameDialog");
					} else {
						// The flag is set before startSerializer so that onServiceBound finds it
						// whenever it runs.
						importRequested = true;
						startSerializer(4099);
					}
				} catch (NullPointerException e) {
					finish();
				}
				
				handled = true;
				break;
				
			case R.id.item_cancel:
				// Cancel returns RESULT_CANCELED to the caller without importing.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					// Request code 1 delivers the chosen path in the result_path extra.
					String resultPath = data.getStringExtra("result_path");
					
					// The check lowercases the path, so "books" becomes "books.ris" and
					// "Books.RIS" is kept as it is. A null or empty path gets no suffix and is
					// written to the field unchanged.
					if (StringUtils.isNotEmpty(resultPath) && !FileStorage.matches("^.*\\.(ris)$", resultPath.toLowerCase())) {
						resultPath = String.format("%1$s.ris", resultPath);
					}
					
					pathField.setText(resultPath);
				}
			
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public final void onDialogResult(DialogInterface dialog, int which, int id, String tag) {
		if (id == 2) {
			setResult(Activity.RESULT_OK);
			finish();
		} else if (id == 1) {
			// Error dialogs are shown with id 1, so closing one moves focus back to the path field
			// for a correction.
			pathField.requestFocus();
		}
	}

	@Override
	protected final void onServiceBound() {
		// start the import requested from the save menu item
		if (importRequested) {
			// Only a save from the menu imports. setExporting runs even without a
			// serializer, and the flag is cleared either way. importRis takes ignore-non-books
			// before ignore-duplicates.
			if (getSerializerService() != null) {
				getSerializerService().importRis(StringUtils.getText(pathField), 
						ignoreNonBooksCheckBox.isChecked(),
						ignoreDuplicatesCheckBox.isChecked());
			}
			setExporting();
			importRequested = false;
		}
	}

	@Override
	public final void onDone() {
		// The base class handles completion first, and only then does the success dialog appear.
		super.onDone();
		try {
			showSuccessDialog();
		} catch (IllegalStateException e) {
			// The dialog could not be shown now, so the success is remembered for onResume.
			successPending = true;
		}		
	}

	@Override
	public final void onError(int errorCode) {
		super.onError(errorCode);
		try {
			showErrorDialog(errorCode);
		} catch (IllegalStateException e) {
			pendingErrorCode = errorCode;
		}			
	}

	@Override
	public final void onProgress(int progress) {
		// Negative progress means the preparing phase. It opens a dialog tagged progressInitDialog
		// with progress 0.
		if (progress < 0) {
			setProgressDialog(ProgressDialogFragment.newInstance(getString(R.string.import_), getString(R.string.import_preparing), true, 0));
			getProgressDialog().show(getSupportFragmentManager(), "progressInitDialog");
			
		} else {
			// Example sequence -1, 0, 40. The -1 opens the preparing dialog. The 0, when
			// isExportEnabled is true, calls disableExport and drops that dialog, so
			// showProgressDialog builds the importing dialog at 0. The 40 then sets 40 on that
			// dialog.
			if (progress == 0 && isExportEnabled()) { // replace the preparing dialog
				disableExport();
				setProgressDialog(null);
			}
			
			try {
				if (getProgressDialog() == null) {
					showProgressDialog(progress);
				} else if (getProgressDialog().getCancelListener() == null) {
					getProgressDialog().setCancelListener(new SerializationCancelListener(this));
				}
				
				// A progress of 0 is never pushed, because the importing dialog is already built
				// with its start value.
				if (getProgressDialog() != null && progress > 0) {
					getProgressDialog().setProgress(progress);
				}				
			} catch (IllegalStateException e) {
				// Only the latest progress value is kept; onResume rebuilds the dialog at that
				// value.
				pendingProgress = progress;
			}
		}
	}

	//---------
	// Private
	//---------
	
	private void showProgressDialog(int progress) {
		// Replaces the current progress dialog with an importing dialog that starts at the given
		// progress and has a cancel listener.
		setProgressDialog(ProgressDialogFragment.newInstance(getString(R.string.import_), 
				getString(R.string.import_importing),
				false, progress));
		getProgressDialog().setCancelListener(new SerializationCancelListener(this));
		getProgressDialog().show(getSupportFragmentManager(), "progressChangeDialog");
	}
	
	private void showErrorDialog(int errorCode) {
		// Codes 1 to 5 each have their own message. Any other code shows nothing.
		switch (errorCode) {
			case 1:
				MessageDialog.show(getString(R.string.error), getString(R.string.import_invalid_file_name), 1, getSupportFragmentManager(), "fileNameErrorDialog");
				break;
	
			case 2:
				MessageDialog.show(getString(R.string.error), getString(R.string.import_invalid_ris_file), 1, getSupportFragmentManager(), "readFileErrorDialog");
				break;
	
			case 3:
				MessageDialog.show(getString(R.string.error), getString(R.string.import_empty_ris_file), 1, getSupportFragmentManager(), "emptyFileErrorDialog");
				break;
				
			case 4:
				MessageDialog.show(getString(R.string.error), getString(R.string.import_invalid_ris_element), 1, getSupportFragmentManager(), "readLineErrorDialog");
				break;
	
			case 5:
				MessageDialog.show(getString(R.string.error), getString(R.string.import_invalid_ris_entry_in_book), 1, getSupportFragmentManager(), "insertErrorDialog");
				break;
		}		
	}
	
	private void showSuccessDialog() {
		MessageDialog.show(getString(R.string.information), getString(R.string.import_success), 2, getSupportFragmentManager(), "successDialog");
	}

	//--------------
	// Activity API
	//--------------
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// try to fire up dialogs after a possible destruction and re-creation of activity
		if (pendingErrorCode >= 0) {
			showErrorDialog(pendingErrorCode);
			pendingErrorCode = -1;
		} else if (successPending) {
			showSuccessDialog();
			successPending = false;
		} else if (pendingProgress >= 0) {
			showProgressDialog(pendingProgress);
			pendingProgress = -1;
		}
	}
}
