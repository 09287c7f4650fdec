package com.valrotra.codex.manage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valrotra.common.StringUtils;
import com.valrotra.codex.CodexActivity;
import com.valrotra.codex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Activity showing a file picker dialog that allows the user to select a file
 * or a folder (and eventually create a folder).
 */
public class ChooseFileActivity extends SherlockListActivity {

	/**
	 * Field used during selection to hold the currently selected file or
	 * folder.
	 */
	private File selectedFile;

	/**
	 * Directory whose contents are currently displayed.
	 */
	String currentDirectory = "/";

	/**
	 * Label showing currently displayed directory path.
	 */
	private TextView pathLabel;

	/**
	 * Textbox holding the name of the file being created.
	 */
	EditText fileNameField;

	/**
	 * Collection holding the entries currently displayed in the list.
	 */
	private List entries;

	/**
	 * Panel used to create a new file.
	 */
	private LinearLayout createPanel;

	/**
	 * Selection mode.
	 */
	private int selectionMode;

	/**
	 * Format filter for files being displayed.
	 */
	private String formatFilter;

	/**
	 * Flag indicating whether a directory can be selected or just files.
	 */
	private boolean canSelectDirectory;

	/**
	 * Object managing input.
	 */
	private InputMethodManager inputManager;

	/**
	 * Flag indicating if the user is editing the file name.
	 */
	private boolean editingFileName;

	/**
	 * Sets the result of this activity to be a file selection and ends the activity.
	 */
	private void finishWithSelection() {
		// Without a selection nothing happens; the activity stays open with the RESULT_CANCELED
		// set in onCreate.
		if (selectedFile != null) {
			// The launching intent is returned as the result, so its original extras come back
			// along with "result_path".
			getIntent().putExtra("result_path", selectedFile.getPath());
			// Sets result and return to caller
			setResult(RESULT_OK, getIntent());
			finish();
		}
	}

	/**
	 * Lists files in a specified directory.
	 * 
	 * @param path The directory whose contents are being displayed.
	 */
	private void listDirectory(final String path) {
		// entries holds the File for each row in fileList. Both must be filled in the same order,
		// because a list position is used as an index into entries.
		this.entries = new ArrayList();
		this.currentDirectory = path;
		ArrayList fileList = new ArrayList();

		File file = new File(currentDirectory);
		// listFiles returns null when the path cannot be listed. In that case the parent is shown
		// instead, or "/" when there is no parent; only one fallback is tried, and when that
		// cannot be listed either, it shows no files, only the ways up.
		File[] files = file.listFiles();

		if (files == null) {
			if (StringUtils.isNotEmpty(file.getParent())) {
				currentDirectory = file.getParent();
			} else {
				currentDirectory = "/";
			}

			file = new File(currentDirectory);
			files = file.listFiles();
		}
		if (files == null) {
			files = new File[0];
		}

		pathLabel.setText(String.format("%1$s: %2$s",
			getText(R.string.explorer_location), currentDirectory));

		// Row order is: the root shortcut, then "../", then directories, then files.
		if (!"/".equals(currentDirectory)) {
			addEntry("/", R.drawable.ic_explorer_folder, fileList);
			entries.add(new File("/"));
		}

		// Only the filesystem root has no parent, so it is the only directory without "../".
		if (file.getParent() != null) {
			addEntry("../", R.drawable.ic_explorer_folder, fileList);
			entries.add(new File(file.getParent()));
		}

		// TreeMaps keyed by name sort each group in String order, with uppercase before lowercase.
		TreeMap directories = new TreeMap();
		TreeMap regularFiles = new TreeMap();

		for (File value : files) {
			if (value.isDirectory()) {
				directories.put(value.getName(), value);
			} else {
				String name = value.getName();

				// Directories are never filtered. The filter is matched against the lower-cased
				// name, and no filter, or an empty one, shows every file.
				if (StringUtils.isEmpty(formatFilter) || matchesFormat(name.toLowerCase())) {
					regularFiles.put(name, value);
				}
			}
		}

		// Appended in the same order as the rows added below, keeping positions aligned with
		// entries.
		entries.addAll(directories.tailMap("").values());
		entries.addAll(regularFiles.tailMap("").values());

		SimpleAdapter adapter = new SimpleAdapter(this, fileList, R.layout.list_file_entry, new String[] {
			"key", "image" }, new int[] { R.id.textViewTitle,
			R.id.imageViewIcon });

		for (Object curEntry : directories.tailMap("").values()) {
			File dir = (File) curEntry;
			addEntry(dir.getName(), R.drawable.ic_explorer_folder, fileList);
		}

		for (Object curEntry : regularFiles.tailMap("").values()) {
			File regularFile = (File) curEntry;
			addEntry(regularFile.getName(), R.drawable.ic_explorer_file, fileList);
		}

		adapter.notifyDataSetChanged();
		this.setListAdapter(adapter);
	}

	/**
	 * Adds the specified entry to the specified list of entries labeled with
	 * {@code name} and using the drawable with the specified {@code id} as icon.
	 * 
	 * @param name The entry name.
	 * @param id The id of the drawable to be used as icon for this entry.
	 * @param entries The list of entries to add this entry to.
	 */
	private static void addEntry(final String name, final int id, final ArrayList entries) {
		HashMap item = new HashMap();
		item.put("key", name);
		item.put("image", id);
		entries.add(item);
	}

	/**
	 * Shows the panel to create a new file or folder.
	 */
	private void showCreatePanel() {
		this.createPanel.setVisibility(View.VISIBLE);
		// Shows the action mode alongside the panel; hideCreatePanel does not finish it.
		startActionMode(new ChooseFileActionCallback(this));
		this.fileNameField.requestFocus();
		this.editingFileName = true;
		this.inputManager.showSoftInput(this.fileNameField, 0);
	}

	/**
	 * Checks whether a given file name matches the current format filter.
	 * 
	 * @param fileName The file name to check.
	 * @return true if the file matches the current format, otherwise
	 *         false.
	 */
	private boolean matchesFormat(final String fileName) {
		boolean match = false;

		try {
			// The pattern is recompiled for each name; an invalid pattern hides all files, but
			// directories stay visible.
			Pattern p = Pattern.compile(formatFilter);
			Matcher m = p.matcher(fileName);
			match = m.matches();
		} catch (PatternSyntaxException ex) {
			match = false;
		}

		return match;
	}

	/**
	 * Hides the panel to create a new file or folder.
	 */
	final void hideCreatePanel() {
		this.createPanel.setVisibility(View.GONE);
		this.fileNameField.setText(null);
		this.editingFileName = false;
		// Any view attached to the window can supply the token for hiding the keyboard.
		this.inputManager.hideSoftInputFromWindow(pathLabel.getWindowToken(), 0);
	}

	@Override
	public void onBackPressed() {
		// Back only hides the panel; unlike hideCreatePanel, it leaves the field text, the editing
		// flag and the keyboard as they are.
		if (createPanel.getVisibility() == View.VISIBLE) {
			createPanel.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_file_dialog);
		// Cancel is the default result until finishWithSelection replaces it.
		setResult(RESULT_CANCELED, getIntent());

		pathLabel = (TextView) findViewById(R.id.textViewPath);
		fileNameField = (EditText) findViewById(R.id.editTextFileName);
		createPanel = (LinearLayout) findViewById(R.id.linearLayoutCreate);
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		selectionMode = getIntent().getIntExtra("selection_mode", 0);
		formatFilter = getIntent().getStringExtra("format_filter");

		if (StringUtils.isNotEmpty(formatFilter)) {
			// The extra is an alternation of extensions: "csv|txt" becomes "^.*\.(csv|txt)$",
			// matched against lower-cased names.
			formatFilter = String.format("^.*\\.(%1$s)$", formatFilter);
		}

		canSelectDirectory = getIntent().getBooleanExtra("can_select_directory", false);

		createPanel.setVisibility(View.GONE);

		String startPath = getIntent().getStringExtra("start_path");

		if (startPath == null) {
			startPath = "/";
		}

		// Preselects the start path, so "select" can return it before any click.
		if (canSelectDirectory) {
			this.selectedFile = new File(startPath);
		}

		listDirectory(startPath);

		// Shows "up" in action bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getSupportMenuInflater().inflate(R.menu.file_menu, menu);

		if (selectionMode == 1) {
			menu.findItem(R.id.item_new).setVisible(false);
		}

		if (!canSelectDirectory) {
			menu.findItem(R.id.item_select).setVisible(false);
		}

		return true;
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position,
		final long id) {
		// The index is valid because listDirectory keeps entries aligned with the rows.
		File file = (File) this.entries.get(position);
		hideCreatePanel();
		if (file.isDirectory()) {
			if (file.canRead()) {
				// listDirectory may fall back to a parent, but selectedFile below is still set to
				// the clicked directory.
				this.listDirectory(((File) this.entries.get(position)).getAbsolutePath());

				if (canSelectDirectory) {
					this.selectedFile = file;
					v.setSelected(true);
				}
			} else {
				Toast.makeText(this, getString(R.string.explorer_cannot_read_directory),
					Toast.LENGTH_SHORT).show();
			}
		} else {
			this.selectedFile = file;
			// Clicking a file always ends the activity with that file, whether or not directories
			// are selectable.
			finishWithSelection();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean res = true;

		// A null item maps to 0 and is passed to the default branch.
		switch (item != null ? item.getItemId() : 0) {
			case R.id.item_new:
				showCreatePanel();
				break;
			case R.id.item_select:
				finishWithSelection();
				break;
			case android.R.id.home:
				// This is actionbarsherlock's "up". Returns to CodexActivity.
				Intent intent = new Intent(this, CodexActivity.class);
				// CLEAR_TOP reuses an existing CodexActivity and finishes the activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			default:
				res = super.onOptionsItemSelected(item);
		}

		return res;
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		// onCreate has already listed the start path; a saved directory replaces that listing.
		super.onRestoreInstanceState(savedInstanceState);

		// If the dialog was displaying a directory...
		if (savedInstanceState.containsKey("current_directory")) {
			// ... retrieve it and list files again
			this.listDirectory(savedInstanceState.getString("current_directory"));
		}

		// If the user may have been editing a file name...
		if (savedInstanceState.containsKey("editing_file_name")) {
			// ... retrieve the flag and show the create panel again
			editingFileName = savedInstanceState.getBoolean("editing_file_name");

			if (editingFileName) {
				showCreatePanel();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// If a directory is being displayed..
		if (this.currentDirectory != null) {
			// ... put it as extra
			outState.putString("current_directory", this.currentDirectory);
		}

		// Puts a flag to remember if the user is editing a file name
		outState.putBoolean("editing_file_name", editingFileName);
		// Keys must match those read in onRestoreInstanceState.
		super.onSaveInstanceState(outState);
	}
}
