/*
 * Lets the user pick a target file and CSV options, then passes the export to the serializer
 * service held by the parent activity and reports its progress and outcome in dialogs. Save checks
 * the file name, calls startSerializer(1) and opens SelectBookFieldsActivity with request code 2.
 * When that activity returns the chosen columns, onActivityResult reads the spinners and calls
 * exportCsv. Progress, completion and errors arrive through onProgress, onDone and onError; a
 * dialog whose display throws IllegalStateException is recorded as pending and shown by onResume
 * instead.
 */
package com.valrotra.codex.manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.actionbarsherlock.view.MenuItem;
import com.valrotra.common.StringUtils;
import com.valrotra.codex.R;
import com.valrotra.codex.manage.task.TaskListener;
import com.valrotra.codex.ui.dialog.DialogResultListener;
import com.valrotra.codex.ui.dialog.MessageDialog;
import com.valrotra.codex.ui.dialog.ProgressDialogFragment;
import com.valrotra.codex.utils.CsvOptions;
import com.valrotra.codex.utils.FileStorage;

/**
 * Activity to export CSV files.
 */
public class ExportCsvActivity extends SerializationActivity 
	implements TaskListener, DialogResultListener {

	/**
	 * Initial progress value of the export.
	 */
	private static final int STATUS_DONE = 0;
	
	/**
	 * Indicates that the exports has finished with no errors and show the confirmation message.
	 */
	private boolean successDialogPending;
	
	/**
	 * Indicates that the exported finished in an error state and show an error message.
	 */
	private boolean errorDialogPending;
	
	/**
	 * Indicates that the export is running and keeps the last state of the progress.
	 */
	private int pendingProgress = -1;
	
	/**
	 * Spinner with available separators.
	 */
	private Spinner separatorSpinner;

	/**
	 * Spinner with available quote characters.
	 */
	private Spinner quoteSpinner;

	/**
	 * Spinner with available date formats.
	 */
	private Spinner dateFormatSpinner;

	/**
	 * Checkbox indicating if the file has a first line.
	 */
	private CheckBox firstLineCheckBox;

	/**
	 * The edit text widget displaying where the exported file will be saved.
	 */
	private EditText fileNameField;

	/**
	 * Button used to select the target file.
	 */
	private ImageButton selectFileButton;

	/**
	 * Shows the progress dialog.
	 */
	private void showExportProgress(final int progress) {
		// Builds a fresh determinate dialog (the false argument) starting at the given value,
		// replacing whatever dialog the parent held.
		setProgressDialog(ProgressDialogFragment.newInstance(getString(R.string.export),
			getString(R.string.export_exporting), false, progress));

		// The cancel listener is attached before the dialog is shown, so cancelling reaches the
		// serializer from the first frame.
		getProgressDialog().setCancelListener(new SerializationCancelListener(this));
		getProgressDialog().show(getSupportFragmentManager(), "progressChangeDialog");
	}
	
	/**
	 * Shows a confirmation message on the screen.
	 */
	private void unbindSerializerService() {
		// Code 2 identifies this dialog in onDialogResult, where dismissing it ends the activity
		// with RESULT_OK.
		MessageDialog.show(getString(R.string.information),
			getString(R.string.export_success), 2,
			getSupportFragmentManager(), "successDialog");
	}
	
	/**
	 * Shows an error dialog warning that the file name is invalid.
	 */
	private void showErrorDialog() {
		// Code 1 makes onDialogResult move focus back to the file name field.
		MessageDialog.show(getString(R.string.error),
			getString(R.string.export_invalid_file_name), 1,
			getSupportFragmentManager(), "errorDialog");
	}
	
	@Override
	public final void onDone() {
		// The parent handles completion first; only then is the success message shown.
		super.onDone();
		
		try {
			unbindSerializerService();
		} catch (IllegalStateException e) {
			// Showing failed, so onResume shows the message later.
			successDialogPending = true;
		}
	}

	@Override
	public final void onProgress(final int progress) {
		// Negative values mean the export is still being prepared; they get an indeterminate
		// dialog under its own tag.
		if (progress < STATUS_DONE) {
			setProgressDialog(ProgressDialogFragment.newInstance(getString(R.string.export),
				getString(R.string.export_preparing), true, 0));

			getProgressDialog().show(getSupportFragmentManager(), "progressInitDialog");
		} else {
			// The first 0 while export is still enabled disables it and drops the preparing
			// dialog. For example, -1 shows "preparing", 0 then opens the determinate export
			// dialog at 0, and 40 sets that dialog to 40.
			if (progress == STATUS_DONE && isExportEnabled()) {
				disableExport();
				setProgressDialog(null);
			}
			
			try {
				// A dialog rebuilt without its listener, such as one restored by the framework,
				// gets a new SerializationCancelListener.
				if (getProgressDialog() == null) {
					// Shows the progress dialog for the export
					showExportProgress(progress);
				} else if (getProgressDialog().getCancelListener() == null) {
					// Sets the cancel listener again
					getProgressDialog().setCancelListener(new SerializationCancelListener(this));
				}
	
				// 0 is skipped here because showExportProgress already started the dialog at that
				// value.
				if (getProgressDialog() != null && progress > STATUS_DONE) {
					getProgressDialog().setProgress(progress);
				}
			} catch (IllegalStateException e) {
				// Keeps the latest value; onResume reopens the dialog at it, and -1 means nothing
				// is pending.
				pendingProgress = progress;
			}
		}
	}

	@Override
	public final void onDialogResult(final DialogInterface dialog, final int which,
		final int id, final String tag) {
		// The id is the code passed to show: 2 for success, 1 for the file name error.
		if (id == 2) {
			setResult(RESULT_OK);
			finish();
		} else if (id == 1){
			// Returns the user to the field the error message refers to.
			fileNameField.requestFocus();
		}
	}

	@Override
	public final void onError(final int error) {
		// The parent processes the error code before the message appears; the message always
		// reports an invalid file name, whatever the code.
		super.onError(error);
		
		try {
			showErrorDialog();
		} catch (IllegalStateException e) {
			errorDialogPending = true;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					// Code 1 carries the picked path in the "result_path" extra.
					String resultPath = data.getStringExtra("result_path");
	
					// The check is case-insensitive: "/sdcard/books" becomes "/sdcard/books.csv",
					// while "/sdcard/B.CSV" is kept as it is.
					if (StringUtils.isNotEmpty(resultPath) && !FileStorage.matches(
						"^.*\\.(csv)$", resultPath.toLowerCase())) {
						resultPath = String.format("%1$s.csv", resultPath);
					}
	
					fileNameField.setText(resultPath);
				}
	
				break;
				
			case 2:
				if (resultCode == RESULT_OK) {
					// Code 2 is the field selection started from the save item; a null array
					// leaves the export unstarted.
					String[] selectedFields = data.getStringArrayExtra("selectedColumns");

					if (selectedFields != null) {
						// Spinner positions index CsvOptions.VALUE_SEPARATORS, QUOTE_CHARS and
						// DATE_FORMATS directly, so each resource array must list its entries in
						// the same order as its matching CsvOptions array.
						int separatorIndex = separatorSpinner.getSelectedItemPosition();
						int quoteIndex = quoteSpinner.getSelectedItemPosition();
						int dateFormatIndex = dateFormatSpinner.getSelectedItemPosition();

						if (getSerializerService() != null) {
							getSerializerService().exportCsv(
								StringUtils.getText(fileNameField),
								Boolean.valueOf(firstLineCheckBox.isChecked()),
								Character.valueOf(CsvOptions.VALUE_SEPARATORS[separatorIndex]),
								Character.valueOf(CsvOptions.QUOTE_CHARS[quoteIndex]),
								CsvOptions.DATE_FORMATS[dateFormatIndex], selectedFields, getDaoClass(),
								getSelectedEntity(), getMenuOption(), getSearchTerm());
						}
						
						// Reached whether or not the service was available.
						setExporting();
					}
	
					break;
				} else {
					// Field selection was cancelled, so the serializer started before it is
					// stopped again.
					stopSerializer();
					break;
				}
				
			// Other codes go to super here; codes 1 and 2 are handled above.
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_import_export_csv);
		
		fileNameField = (EditText) findViewById(R.id.editTextFileName);
		separatorSpinner = (Spinner) findViewById(R.id.spinnerValuesSeparator);
		quoteSpinner = (Spinner) findViewById(R.id.spinnerQuoteChar);
		dateFormatSpinner = (Spinner) findViewById(R.id.spinnerDateFormat);
		firstLineCheckBox = (CheckBox) findViewById(R.id.checkBoxFirstLine);
		selectFileButton = (ImageButton) findViewById(R.id.imageButtonSelectFile);
		firstLineCheckBox.setText(R.string.export_file_first_line);
		((CheckBox) findViewById(R.id.checkBoxIgnoreDuplicates)).setVisibility(View.GONE);
		// The listener is given the "csv" extension and false, and its result comes back as
		// request code 1.
		selectFileButton.setOnClickListener(new ExportClickListener(this, selectFileButton, "csv", false));

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
			R.array.csvValueSeparator, android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(
			android.R.layout.simple_spinner_dropdown_item);

		separatorSpinner.setAdapter(adapter);

		adapter = ArrayAdapter.createFromResource(this,
			R.array.csvQuoteChar, android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(
			android.R.layout.simple_spinner_dropdown_item);

		quoteSpinner.setAdapter(adapter);

		adapter = ArrayAdapter.createFromResource(this,
			R.array.csvDateFormats, android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(
			android.R.layout.simple_spinner_dropdown_item);

		dateFormatSpinner.setAdapter(adapter);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean res = true;

		switch (item != null ? item.getItemId() : 0) {
			case R.id.item_save:
				try {
					// An empty name shows an error dialog with no result code, so onDialogResult
					// takes neither branch for it.
					if (StringUtils.isEmpty(StringUtils.getText(fileNameField))) {
						MessageDialog.show(getString(R.string.error),
							getString(R.string.export_file_name_missing),
							getSupportFragmentManager(), "noFileNameDialog");
					} else {
						// The serializer is started before field selection, so case 2 in
						// onActivityResult can find it; a cancelled selection stops it.
						startSerializer(1);
						Intent i = new Intent(this, SelectBookFieldsActivity.class);
						// hasSelection() is passed as "showWarning" to the field selection screen.
						i.putExtra("showWarning", hasSelection());
						startActivityForResult(i, 2);
					}
				} catch (NullPointerException e) {
					finish();
				}

				break;
			case R.id.item_cancel:
				setResult(RESULT_CANCELED);
				finish();
				break;
			default:
				res = super.onOptionsItemSelected(item);
				break;
		}

		return res;
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// At most one pending item is replayed per resume, checked in this order: error first,
		// then success, then progress.
		if (errorDialogPending) {
			showErrorDialog();
			errorDialogPending = false;
		} else if (successDialogPending) {
			unbindSerializerService();
			successDialogPending = false;
		} else if (pendingProgress >= STATUS_DONE) {
			showExportProgress(pendingProgress);
			pendingProgress = -1;
		}
	}
}
