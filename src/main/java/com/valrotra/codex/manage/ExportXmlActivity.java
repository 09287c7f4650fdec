/*
 * Collects an XML file name and a date format, then has the serializer service from
 * SerializationActivity write the export. Saving a non-empty name calls startSerializer and opens
 * SelectBookFieldsActivity. Its result comes back under request code 2, carries the chosen columns
 * and triggers exportXml; a cancelled selection stops the serializer instead. Task callbacks show
 * progress, success or error dialogs, and any that throw IllegalStateException are deferred to
 * onResume. Closing the success dialog finishes with RESULT_OK.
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
import com.valrotra.codex.ui.dialog.DialogResultListener;
import com.valrotra.codex.ui.dialog.MessageDialog;
import com.valrotra.codex.ui.dialog.ProgressDialogFragment;
import com.valrotra.codex.utils.CsvOptions;
import com.valrotra.codex.utils.FileStorage;

public class ExportXmlActivity extends SerializationActivity implements DialogResultListener {

	private EditText fileNameField;
	private ImageButton selectFileButton;
	private Spinner dateFormatSpinner;

	/**
	 * Set when onDone could not show the success dialog; onResume shows it and clears the flag.
	 */
	private boolean successDialogPending;

	private boolean errorDialogPending;

	/**
	 * -1 means no progress is waiting for onResume.
	 */
	private int pendingProgress = -1;
	
	/**
	 * Shows progress dialog.
	 */
	private void showProgress(int progress) {
		// The new dialog replaces the stored one and gets its cancel listener before show, so
		// later onProgress calls update and cancel this instance.
		setProgressDialog(ProgressDialogFragment
				.newInstance(getString(R.string.export), getString(R.string.export_exporting), false, progress));
		getProgressDialog().setCancelListener(new SerializationCancelListener(this));
		getProgressDialog().show(getSupportFragmentManager(), "progressChangeDialog");
	}
	
	private void showErrorDialog() {
		MessageDialog.show(getString(R.string.error), getString(R.string.export_invalid_file_name),
				1, getSupportFragmentManager(), "errorDialog");
	}
	
	/**
	 * Shows export success dialog.
	 */
	private void unbindSerializerService() {
		MessageDialog.show(getString(R.string.information), getString(R.string.export_success),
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
		if (progress < 0) {
			setProgressDialog(ProgressDialogFragment.newInstance(getString(R.string.export), getString(R.string.export_preparing),
					true, 0));
			getProgressDialog().show(getSupportFragmentManager(), "progressInitDialog");
		} else {
			// The first 0 while export is enabled calls disableExport and drops the stored dialog,
			// so the null check below builds a fresh one. For example -1, 0, 7 yields the
			// preparing dialog, then an exporting dialog at 0, then 7 on that dialog.
			if (progress == 0 && isExportEnabled()) {
				disableExport();
				setProgressDialog(null);
			}
			try {
				if (getProgressDialog() == null) {
					showProgress(progress);
				} else {
					// A dialog kept from an earlier call, such as the preparing one, gets a cancel
					// listener only once.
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

	/**
	 * {@inheritDoc}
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
			// The error dialog uses id 1, so after it closes onDialogResult refocuses the file
			// name field for a new attempt.
			showErrorDialog();
		} catch (IllegalStateException e) {
			errorDialogPending = true;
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
				if (StringUtils.isNotEmpty(path) && !FileStorage.matches("^.*\\.(xml)$", path.toLowerCase())) {
					// Appended only when the lowercased path lacks .xml, so "books.XML" stays and
					// "books" becomes "books.xml".
					path = String.format("%1$s.xml", path);
				}
				
				fileNameField.setText(path);
			}
			break;
		case 2:
			
			if (resultCode == RESULT_OK) {
				
				String[] selectedFields = data.getStringArrayExtra("selectedColumns");
				// With no selectedColumns extra, none of exportXml, setExporting or stopSerializer
				// is called.
				if (selectedFields != null) {
				
					// The spinner position indexes CsvOptions.DATE_FORMATS, so the order of
					// R.array.csvDateFormats must match that array; position 0 picks its first
					// format.
					int dateFormatOption = dateFormatSpinner.getSelectedItemPosition();
					
					if (getSerializerService() != null) {
						getSerializerService().exportXml(
								StringUtils.getText(fileNameField), 
								CsvOptions.DATE_FORMATS[dateFormatOption],
								selectedFields,
								getDaoClass(), 
								getSelectedEntity(), 
								getMenuOption(), 
								getSearchTerm());
					}
					// setExporting runs even when the service is null.
					setExporting();
				}
				
			} else {
				// Any non-OK result, such as backing out of the field selection, stops the
				// serializer started by the save action.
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
		
		setContentView(R.layout.screen_import_export_xml);
		
		fileNameField = (EditText) findViewById(R.id.editTextSelectFile);
		selectFileButton = (ImageButton) findViewById(R.id.imageButtonSelectFile);
		dateFormatSpinner = (Spinner) findViewById(R.id.spinnerDateFormat);
		
		// hide non-functional views
		CheckBox ignoreDuplicatesBox = (CheckBox) findViewById(R.id.checkBoxIgnoreDuplicates);
		ignoreDuplicatesBox.setVisibility(View.GONE);
		
		selectFileButton.setOnClickListener(new ExportClickListener(this, selectFileButton, "xml", false));
		
		// date format options
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.csvDateFormats, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dateFormatSpinner.setAdapter(adapter);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		// A null item maps to 0 and falls through to the superclass.
		int id = item != null ? item.getItemId() : 0;
		
		switch (id) {
		case R.id.item_save:
			try {
				if (StringUtils.isEmpty(StringUtils.getText(fileNameField))) {
					MessageDialog.show(getString(R.string.error), getString(R.string.export_file_name_missing),
							getSupportFragmentManager(), "noFileNameDialog");
					break;
				}
				// Export does not start here: the serializer is started first, and the export
				// waits for the field selection result under request code 2.
				startSerializer(2);
				Intent selectFields = new Intent(this, SelectBookFieldsActivity.class);
				selectFields.putExtra("showWarning", hasSelection());
				startActivityForResult(selectFields, 2);
			} catch (NullPointerException e) {
				// A NullPointerException in the save path closes the activity.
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
		
		// One deferred item per resume, error before success before progress; the rest stay set
		// for the next resume.
		if (errorDialogPending) {
			showErrorDialog();
			errorDialogPending = false;
		} else if (successDialogPending) {
			unbindSerializerService();
			successDialogPending = false;
		} else if (pendingProgress >= 0) {
			showProgress(pendingProgress);
			pendingProgress = -1;
		}
	}
	
}
