/*
 * Imports books from a CSV file in two steps around the serializer service from
 * SerializationActivity. Saving a non-empty name starts the serializer and reads only the file's
 * first line with the chosen separator and quote character. It then opens SelectCsvFieldsActivity
 * with the column count and that line. The selection comes back under request code 2 and triggers
 * importCsv with all CSV options. File problems on save stop the serializer and show an error at
 * once. Task callbacks show progress, success or a numbered import error, deferring any dialog
 * that throws IllegalStateException to onResume.
 */
package com.valrotra.codex.manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import au.com.bytecode.opencsv.CSVReader;

import com.actionbarsherlock.view.MenuItem;
import com.valrotra.common.StringUtils;
import com.valrotra.codex.R;
import com.valrotra.codex.manage.task.TaskListener;
import com.valrotra.codex.ui.dialog.DialogResultListener;
import com.valrotra.codex.ui.dialog.MessageDialog;
import com.valrotra.codex.ui.dialog.ProgressDialogFragment;
import com.valrotra.codex.utils.CsvOptions;
import com.valrotra.codex.utils.FileStorage;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ImportCsvActivity extends SerializationActivity implements TaskListener, DialogResultListener {

	private EditText fileNameField;
	private Spinner valuesSeparatorSpinner;
	private Spinner quoteCharSpinner;
	private Spinner dateFormatSpinner;
	private CheckBox firstLineCheck;
	private CheckBox ignoreDuplicatesCheck;
	private ImageButton selectFileButton;

	/**
	 * Set when onDone could not show the success dialog; onResume shows it once and clears it.
	 */
	private boolean successDialogPending;

	private int pendingProgress = -1;

	/**
	 * Error code waiting for onResume; -1 means none, so only codes 0 and up are replayed.
	 */
	private int pendingError = -1;
	
	/**
	 * Shows progress dialog.
	 */
	private void showProgress(int progress) {
		// Builds a new importing dialog at the given value and stores it before attaching the
		// cancel listener, so later onProgress calls update and cancel this instance.
		setProgressDialog(ProgressDialogFragment
				.newInstance(getString(R.string.import_), getString(R.string.import_importing), false, progress));
		getProgressDialog().setCancelListener(new SerializationCancelListener(this));
		getProgressDialog().show(getSupportFragmentManager(), "progressChangeDialog");
	}
	
	private void showImportError(int error) {
		// Codes 1 to 5 each pick their own message, all under dialog id 1 so closing returns focus
		// to the file name; any other code, including 0, shows nothing.
		switch (error) {
		case 1:
			MessageDialog.show(getString(R.string.error), getString(R.string.import_invalid_file_name),
					1, getSupportFragmentManager(), "errorDialog");
			break;
		case 2:
			MessageDialog.show(getString(R.string.error), getString(R.string.import_cannot_import_csv_file), 
					1, getSupportFragmentManager(), "errorDialog");
			break;
		case 3:
			MessageDialog.show(getString(R.string.error), getString(R.string.import_empty_file), 
					1, getSupportFragmentManager(), "errorDialog");
			break;
		case 4:
			MessageDialog.show(getString(R.string.error), getString(R.string.import_invalid_csv_line), 
					1, getSupportFragmentManager(), "errorDialog");
			break;
		case 5:
			MessageDialog.show(getString(R.string.error), getString(R.string.import_invalid_csv_entry_in_book), 
					1, getSupportFragmentManager(), "errorDialog");
		}
	}
	
	/**
	 * Shows import success dialog.
	 */
	private void unbindSerializerService() {
		MessageDialog.show(getString(R.string.information), getString(R.string.import_success),
				2, getSupportFragmentManager(), "successDialog");
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.valrotra.codex.manage.task.TaskListener#onDone()
	 */
	@Override
	public final void onDone() {
		super.onDone();
		try {
			// Showing this throws IllegalStateException after the activity's state is saved, in
			// which case onResume shows it instead.
			unbindSerializerService();
		} catch (IllegalStateException e) {
			successDialogPending = true;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.valrotra.codex.manage.task.TaskListener#onProgress(int)
	 */
	@Override
	public final void onProgress(int progress) {
		// A negative value opens the preparing dialog without a cancel listener; later
		// non-negative calls attach one or replace the dialog.
		if (progress < 0) {
			setProgressDialog(ProgressDialogFragment.newInstance(getString(R.string.import_), getString(R.string.import_preparing),
					true, 0));
			getProgressDialog().show(getSupportFragmentManager(), "progressInitDialog");
		} else {
			// The first 0 while isExportEnabled is true calls disableExport and drops the stored
			// dialog, so a fresh importing dialog is built below. For example -1, 0, 12 gives the
			// preparing dialog, then an importing dialog at 0, then 12 on that same dialog.
			if (progress == 0 && isExportEnabled()) {
				disableExport();
				setProgressDialog(null);
			}
			try {
				if (getProgressDialog() == null) {
					showProgress(progress);
				} else {
					if (getProgressDialog().getCancelListener() == null) {
						getProgressDialog().setCancelListener(new SerializationCancelListener(this));
					}
				}
				// update progress if we already have an instance
				if (getProgressDialog() != null && progress > 0) {
					getProgressDialog().setProgress(progress);
				}
			} catch (IllegalStateException e) {
				pendingProgress = progress;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.valrotra.codex.ui.dialog.DialogResultListener#onDialogResult(android.content.DialogInterface, int, int, java.lang.String)
	 */
	@Override
	public final void onDialogResult(DialogInterface dialog, int which, int id, String tag) {
		if (id == 2) {
			setResult(RESULT_OK);
			finish();
		} else if (id == 1) {
			// let the user enter another file name
			fileNameField.requestFocus();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.valrotra.codex.manage.task.TaskListener#onError(int)
	 */
	@Override
	public final void onError(int error) {
		super.onError(error);
		try {
			// If the dialog cannot be shown now, only the latest error code is kept for onResume.
			showImportError(error);
		} catch (IllegalStateException e) {
			pendingError = error;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				String path = data.getStringExtra("result_path");
				
				// verify file name pattern
				if (StringUtils.isNotEmpty(path) && !FileStorage.matches(
						"^.*\\.(csv)$", path.toLowerCase())) {
					// Appended only when the lowercased path lacks .csv, so "list.CSV" stays and
					// "list" becomes "list.csv"; an empty or null path is set as it is.
					path = String.format("%1$s.csv", path);
				}
				
				fileNameField.setText(path);
			}
			break;
		case 2:
			
			if (resultCode == RESULT_OK) {
				
				String[] selectedFields = data.getStringArrayExtra("selectedColumns");
				
				// Without a selectedColumns extra nothing is imported and the serializer is not
				// stopped.
				if (selectedFields != null) {
				
					// Each spinner position indexes the matching CsvOptions array, so each
					// string-array resource must list its options in that array's order; the date
					// position picks both a format and its regex.
					int valueSeparatorOption = valuesSeparatorSpinner.getSelectedItemPosition();
					int quoteCharOption = quoteCharSpinner.getSelectedItemPosition();
					int dateFormatOption = dateFormatSpinner.getSelectedItemPosition();
					
					if (getSerializerService() != null) {
						getSerializerService().importCsv(
								StringUtils.getText(fileNameField), 
								firstLineCheck.isChecked(), 
								ignoreDuplicatesCheck.isChecked(),
								CsvOptions.VALUE_SEPARATORS[valueSeparatorOption],
								CsvOptions.QUOTE_CHARS[quoteCharOption], 
								CsvOptions.DATE_FORMATS[dateFormatOption],
								CsvOptions.DATE_REGEXES[dateFormatOption],
								selectedFields);
					}
					setExporting();
				}
				
			} else {
				// A non-OK result, such as leaving the column selection, stops the serializer
				// started on save.
				stopSerializer();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.valrotra.codex.manage.SerializationActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.screen_import_export_csv);
		
		fileNameField = (EditText) findViewById(R.id.editTextFileName);
		valuesSeparatorSpinner = (Spinner) findViewById(R.id.spinnerValuesSeparator);
		quoteCharSpinner = (Spinner) findViewById(R.id.spinnerQuoteChar);
		dateFormatSpinner = (Spinner) findViewById(R.id.spinnerDateFormat);
		firstLineCheck = (CheckBox) findViewById(R.id.checkBoxFirstLine);
		selectFileButton = (ImageButton) findViewById(R.id.imageButtonSelectFile);
		ignoreDuplicatesCheck = (CheckBox) findViewById(R.id.checkBoxIgnoreDuplicates);
		
		selectFileButton.setOnClickListener(new ExportClickListener(this, selectFileButton, "csv", true));
		// The field starts with the path from getFilePath for csv, so save can run without picking
		// a file.
		fileNameField.setText(getFilePath("csv"));
		
		// Value separator options
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.csvValueSeparator, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		valuesSeparatorSpinner.setAdapter(adapter);
		
		// quote char options
		adapter = ArrayAdapter.createFromResource(
				this, R.array.csvQuoteChar, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		quoteCharSpinner.setAdapter(adapter);
		
		// date format options
		adapter = ArrayAdapter.createFromResource(
				this, R.array.csvDateFormats, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dateFormatSpinner.setAdapter(adapter);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		int id = item != null ? item.getItemId() : 0;
		
		switch (id) {
		case R.id.item_save:
			try {
				String fileName = StringUtils.getText(fileNameField);
				// The break leaves the switch with result already true; no serializer is started
				// for an empty name.
				if (StringUtils.isEmpty(fileName)) {
					MessageDialog.show(getString(R.string.error), getString(R.string.import_file_name_missing),
							getSupportFragmentManager(), "noFileSelectedDialog");
					break;
				}
				// The serializer is started before the file is checked, so the two file-error
				// catches below call stopSerializer.
				startSerializer(4097);
				
				try {
					int valueSeparatorOption = valuesSeparatorSpinner.getSelectedItemPosition();
					int quoteCharOption = quoteCharSpinner.getSelectedItemPosition();
					
					// The separator and quote positions index CsvOptions the same way as the later
					// importCsv call, so the preview is split like the import.
					CSVReader reader = new CSVReader(
							new FileReader(fileName),
							CsvOptions.VALUE_SEPARATORS[valueSeparatorOption],
							CsvOptions.QUOTE_CHARS[quoteCharOption]);
					// Only the first line is read, to count columns and build a preview. For
					// example, "title;author;year" with ';' gives 3. An empty file has none, and is
					// reported as a file that cannot be imported.
					String[] firstLine;
					try {
						firstLine = reader.readNext();
					} finally {
						reader.close();
					}
					if (firstLine == null) {
						throw new IOException("The file is empty");
					}
					int columnNo = firstLine.length;

					Intent selectFields = new Intent(this, SelectCsvFieldsActivity.class);
					selectFields.putExtra("fieldCount", columnNo);
					// pass first line for preview
					selectFields.putExtra("firstLine", firstLine);
					
					// Import continues in onActivityResult under request code 2 once columns are
					// chosen.
					startActivityForResult(selectFields, 2);
					
				} catch (FileNotFoundException e) {
					// FileNotFoundException comes from the FileReader constructor, before any
					// reader exists, and must be caught ahead of IOException, its superclass; it
					// maps to the invalid file name message.
					stopSerializer();
					MessageDialog.show(getString(R.string.error), getString(R.string.import_invalid_file_name),
							1, getSupportFragmentManager(), "fileNameErrorDialog");
				} catch (IOException e) {
					// Read and close errors land here and show the same message as import error 2.
					stopSerializer();
					MessageDialog.show(getString(R.string.error), getString(R.string.import_cannot_import_csv_file),
							1, getSupportFragmentManager(), "fileImportErrorDialog");
				}				
				
			} catch (NullPointerException e) {
				finish();
			}
			result = true;
			break;
		case R.id.item_cancel:
			setResult(RESULT_CANCELED);
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.valrotra.codex.manage.SerializationActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// One deferred item per resume, error before success before progress; the rest remain set
		// for a later resume.
		if (pendingError >= 0) {
			showImportError(pendingError);
			pendingError = -1;
		} else if (successDialogPending) {
			unbindSerializerService();
			successDialogPending = false;
		} else if (pendingProgress >= 0) {
			showProgress(pendingProgress);
			pendingProgress = -1;
		}
	}
	
}
