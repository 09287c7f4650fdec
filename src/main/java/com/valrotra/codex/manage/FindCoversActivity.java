package com.valrotra.codex.manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valrotra.codex.CodexActivity;
import com.valrotra.codex.R;
import com.valrotra.codex.database.BookDAO;
import com.valrotra.codex.service.FindCoversService;
import com.valrotra.codex.ui.dialog.DialogResultListener;
import com.valrotra.codex.ui.dialog.MessageDialog;

/**
 * Runs the cover search in FindCoversService and shows its progress while bound to it.
 */
public class FindCoversActivity extends SherlockFragmentActivity implements ProgressListener, DialogResultListener {
	
	FindCoversService coversService;
	boolean serviceBound;
	private boolean searchRunning;
	private boolean finishDialogPending;
	private TextView currentBookText;
	private TextView progressText;
	private ProgressBar progressBar;
	private LinearLayout progressLayout;
	
	/**
	 * The same connection object is used for every bind and unbind, because unbindService must
	 * receive the instance that was bound.
	 */
	private final FindCoversConnection serviceConnection = new FindCoversConnection(this);
	
	private void showFinishDialog() {
		MessageDialog.show(getString(R.string.information), getString(R.string.find_cover_finished_search),
				1, getSupportFragmentManager(), "finishDialog");
	}

	/**
	 * Stops search.
	 */
	private void stopSearch() {
		if (coversService != null) {
			// The listener is cleared before cancelling, so the service has nothing to call back
			// into once the search stops.
			coversService.setProgressListener(null);
			coversService.cancel();
		}
		
		if (serviceBound) {
			try {
				unbindService(serviceConnection);
			} catch (IllegalArgumentException e) {
				// already unbound, don't do anything
			}
		}
		
		// The service was also started, and unbinding alone does not stop a started service.
		stopService(new Intent(this, FindCoversService.class));
		progressLayout.setVisibility(View.GONE);
		searchRunning = false;
	}

	/**
	 * Calls when search has finished.
	 */
	@Override
	public final void onFinished() {
		searchRunning = false;
		progressLayout.setVisibility(View.GONE);
		// the show dialog method might throw an illegal state exception
		// if activity is paused or stopping in which case a fragment
		// transaction cannot being performed
		try {
			showFinishDialog();
		} catch (IllegalStateException e) {
			finishDialogPending = true;
		}
	}

	/**
	 * Updates progress information during cover search.
	 */
	@Override
	public final void onProgress(int bookNo, int totalBooks, String title) {
		// The max is set first because ProgressBar clamps progress to the current max. With an old
		// max of 3, book 5 of 20 would show as 3.
		progressBar.setMax(totalBooks);
		progressBar.setProgress(bookNo);
		currentBookText.setText(getString(R.string.find_cover_current_book, title));
		progressText.setText(getString(R.string.find_cover_book_count, bookNo, totalBooks));
	}

	/**
	 * Closes activity and returns to main screen.
	 */
	@Override
	public final void onDialogResult(DialogInterface dialog, int which, int id, String tag) {
		// id 1 stops any search, unbinds, and returns RESULT_OK.
		if (id == 1) {
			stopSearch();
			
			// return to main screen
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		if (searchRunning) {
			stopSearch();
		}
		
		super.onBackPressed();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_find_covers);
		
		currentBookText = (TextView) findViewById(R.id.textViewCurrentBook);
		progressText = (TextView) findViewById(R.id.textViewProgress);
		progressBar = (ProgressBar) findViewById(R.id.progressBarProgress);
		progressLayout = (LinearLayout) findViewById(R.id.linearLayoutProgress);
		
		// set initial text values
		currentBookText.setText(getString(R.string.find_cover_current_book, ""));
		progressText.setText(getString(R.string.find_cover_book_count, 0, 0));
		
		// hide layout until search is executed
		progressLayout.setVisibility(View.GONE);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragmentActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.send_menu, menu);
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragmentActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		int id = item != null ? item.getItemId() : 0;
		
		switch (id) {
		case android.R.id.home:
			// Leaving by up lets go of the search and its service, as the finish dialog does.
			stopSearch();
			Intent startCodex = new Intent(this, CodexActivity.class);
			// CLEAR_TOP returns to an existing CodexActivity instead of stacking a new one.
			startCodex.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(startCodex);
			result = true;
			break;
		case R.id.item_send:
			// initiate cover search here and start service
			Intent coversIntent = new Intent(this, FindCoversService.class);
			// Started before binding, so the search keeps running after this activity unbinds.
			startService(coversIntent);
			
			// start the service in the background and bind to it so
			// we get progress updates
			bindService(coversIntent, serviceConnection, BIND_AUTO_CREATE);
			progressLayout.setVisibility(View.VISIBLE);
			searchRunning = true;
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// These keys must match the ones written in onSaveInstanceState.
		searchRunning = savedInstanceState.getBoolean("executingKey");
		serviceBound = savedInstanceState.getBoolean("bindedKey");
		
		if (searchRunning) {
			// rebind to the running service
			Intent coversIntent = new Intent(this, FindCoversService.class);
			// Rebinds after recreation, since onSaveInstanceState unbound the previous instance.
			bindService(coversIntent, serviceConnection, BIND_AUTO_CREATE);
			progressLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragmentActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (finishDialogPending) {
			showFinishDialog();
			finishDialogPending = false;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("executingKey", searchRunning);
		outState.putBoolean("bindedKey", serviceBound);
		
		// Unbinding here keeps the connection from being held across recreation. The saved flag
		// triggers the rebind.
		if (searchRunning) {
			// unbind from the service
			try {
				unbindService(serviceConnection);
			} catch (IllegalArgumentException e) {
				// already unbound, don't do anything
			}
		}

		super.onSaveInstanceState(outState);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// check if books are in current list
		BookDAO bookDao = new BookDAO(this);
		// This runs on every start, so the empty-list dialog can appear again after returning to
		// the screen.
		if (bookDao.count() == 0) {
			MessageDialog.show(getString(R.string.information), getString(R.string.find_cover_list_empty), 
					1, getSupportFragmentManager(), "noBooksDialog");
		}
		
		// The DAO is opened and closed within this check only.
		bookDao.close();
	}

}
