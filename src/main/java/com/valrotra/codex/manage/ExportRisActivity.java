/*
 * Collects an RIS file name and a line-breaking choice, then has the serializer service from
 * SerializationActivity write the export. Saving a non-empty name sets exportRequested and calls
 * startSerializer. onServiceBound then calls exportRis and clears the flag. The task callbacks
 * onProgress, onDone and onError show progress, success or error dialogs. Any dialog whose show
 * throws IllegalStateException is recorded in a pending field and replayed by onResume. Closing
 * the success dialog finishes with RESULT_OK, and closing the error dialog refocuses the file name
 * field.
 */
package com.valrotra.codex.manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.actionbarsherlock.view.MenuItem;
import com.valrotra.common.StringUtils;
import com.valrotra.codex.R;
import com.valrotra.codex.manage.task.TaskListener;
import com.valrotra.codex.ui.dialog.DialogResultListener;
import com.valrotra.codex.ui.dialog.MessageDialog;
import com.valrotra.codex.ui.dialog.ProgressDialogFragment;
import com.valrotra.codex.utils.FileStorage;

public class ExportRisActivity extends SerializationActivity implements TaskListener, DialogResultListener {
	
	/**
	 * Read and cleared by onServiceBound, so a bind that follows the save action exports once and
	 * a later bind does not export again.
	 */
	private boolean exportRequested = false;
	
	private EditText fileNameField;
	private CheckBox breakLongLinesBox;
	private ImageButton selectFileButton;

	private boolean successDialogPending;

	private boolean errorDialogPending;

	/**
	 * Progress waiting for onResume; -1 means none, so any value from 0 up is replayed.
	 */
	private int pendingProgress = -1;
	
	/**
	 * Shows progress dialog.
	 */
	private void showProgress(int progress) {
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
		// DialogFragment transactions throw IllegalStateException once the activity's state is
		// saved, so in that case the success dialog is deferred to onResume.
		try {
			unbindSerializerService();
		} catch (IllegalStateException e) {
			successDialogPending = true;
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
			showErrorDialog();
		} catch (IllegalStateException e) {
			errorDialogPending = true;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.valrotra.codex.manage.task.TaskListener#onProgress(int)
	 */
	@Override
	public final void onProgress(int progress) {
		// A negative value opens the preparing dialog with no cancel listener; the next
		// non-negative call adds one or replaces the dialog.
		if (progress < 0) {
			setProgressDialog(ProgressDialogFragment.newInstance(getString(R.string.export), getString(R.string.export_preparing),
					true, 0));
			getProgressDialog().show(getSupportFragmentManager(), "progressInitDialog");
		} else {
			// The first 0 while export is still enabled calls disableExport and drops the stored
			// dialog, so the null check below builds the exporting dialog. For example -1, 0, 5
			// gives the preparing dialog, then an exporting dialog at 0, then 5 on that same
			// dialog.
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
					// Only positive values are pushed; a dialog just built by showProgress already
					// holds its start value.
					getProgressDialog().setProgress(progress);
				}
			} catch (IllegalStateException e) {
				// Only the latest failed value is kept; onResume shows it as a new dialog.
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
		// id 2 finishes with RESULT_OK. id 1 keeps the screen open.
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
	 * @see com.valrotra.codex.manage.SerializationActivity#onServiceBound()
	 */
	@Override
	protected final void onServiceBound() {
		if (exportRequested) {
			if (getSerializerService() != null) {
				// The file name and checkbox are read now, at bind time, together with the values
				// from the SerializationActivity getters.
				getSerializerService().exportRis(
						StringUtils.getText(fileNameField),
						breakLongLinesBox.isChecked(),
						getDaoClass(), 
						getSelectedEntity(), 
						getMenuOption(), 
						getSearchTerm());
			}
			// setExporting runs and the flag is cleared even when the service is null.
			setExporting();
			
			exportRequested = false;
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
				if (StringUtils.isNotEmpty(path) && !FileStorage.matches("^.*\\.(ris)$", path.toLowerCase())) {
					// The check lowercases the path, so "refs.RIS" is kept while "refs" becomes
					// "refs.ris"; an empty or null path is set as it is.
					path = String.format("%1$s.ris", path);
				}
				
				fileNameField.setText(path);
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
		
		setContentView(R.layout.screen_import_export_ris);
		
		fileNameField = (EditText) findViewById(R.id.editTextSelectFile);
		breakLongLinesBox = (CheckBox) findViewById(R.id.checkBoxBreakLongLines);
		selectFileButton = (ImageButton) findViewById(R.id.imageButtonSelectFile);
		
		// hide non-functional views
		CheckBox ignoreDuplicatesBox = (CheckBox) findViewById(R.id.checkBoxIgnoreDuplicates);
		ignoreDuplicatesBox.setVisibility(View.GONE);
		CheckBox ignoreNonBooksBox = (CheckBox) findViewById(R.id.checkBoxIgnoreNonBooks);
		ignoreNonBooksBox.setVisibility(View.GONE);
		
		selectFileButton.setOnClickListener(new ExportClickListener(
				this, selectFileButton, "ris", false));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		int id = item != null ? item.getItemId() : 0;
		
		switch (id) {
		case R.id.item_save:
			try {
				// The break leaves the switch with result already true, so the item counts as
				// handled without starting the serializer.
				if (StringUtils.isEmpty(StringUtils.getText(fileNameField))) {
					MessageDialog.show(getString(R.string.error), getString(R.string.export_file_name_missing),
							getSupportFragmentManager(), "noFileNameDialog");
					break;
				}
				// set flag which initiates export in #onServiceBound()
				exportRequested = true;
				// The flag is set before startSerializer so that onServiceBound finds it.
				startSerializer(3);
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
		
		// Only one deferred item is handled per resume, in the order error, success, progress; the
		// others stay set for a later resume.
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
