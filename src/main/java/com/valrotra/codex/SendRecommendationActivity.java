/*
 * Lets the user text a book recommendation to a contact. onCreate checks the licence and the SMS
 * setting and reads the ISBN and text from the starting intent. The send menu item opens the
 * contact picker, and onActivityResult looks up the chosen contact's first phone number and hands
 * it, with the prefixed message, to SendRecommendationSmsTask. Dialogs raised with id 1 close the
 * activity through the DialogListener callbacks, and the ISBN and message fields are carried
 * across a recreation through the saved state.
 */
package com.valrotra.codex;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.valrotra.codex.settings.Preferences;
import com.valrotra.codex.ui.dialog.ConfirmDialog;
import com.valrotra.codex.ui.dialog.DialogListener;
import com.valrotra.codex.ui.dialog.MessageDialog;
import com.valrotra.common.StringUtils;

public class SendRecommendationActivity extends SherlockFragmentActivity implements DialogListener {
	private String isbn;
	private String message;
	private TextView messageView;
	private SendRecommendationSmsTask task;
	/**
	 * Request code for the contact picker; onOptionsItemSelected starts the picker with it and
	 * onActivityResult matches on it.
	 */
	private static final int CONTACT_PICKER_RESULT = 1;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CONTACT_PICKER_RESULT:
			Cursor cursor;
			String phone = null;
			// Any result other than OK, such as backing out of the picker, closes the activity.
			if (resultCode == RESULT_OK) {
				cursor = managedQuery(data.getData(), null, null, null, null);
				final ContentResolver cr = getContentResolver();
				if (cursor.moveToFirst()) {
					final String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));	
					// The picked contact's _ID selects its rows in the phone data table through a
					// bound CONTACT_ID argument; only the first row's number is kept, so a contact
					// with several numbers gets the first one returned.
					final Cursor pcur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							String.format("%1$s = ?", ContactsContract.CommonDataKinds.Phone.CONTACT_ID), new String[] { contactId }, null);
					if (pcur.moveToFirst()) {
						phone = pcur.getString(pcur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					}
					pcur.close();
				}
				// Closed here, so the activity must no longer requery it on a restart.
				stopManagingCursor(cursor);
				cursor.close();
				if (StringUtils.isNotEmpty(phone)) {
					// For example, ISBN "123" and text "Nice" become "com.valrotra.codex:123:Nice".
					// The field is overwritten, so a saved state after this holds the prefixed
					// form.
					message = String.format("%1$s:%2$s:%3$s", CodexActivity.class.getPackage().getName(), isbn, message);
					// A message longer than 160 characters is cut to its first 159, so a
					// 170-character message is sent as 159 characters.
					if (message.length() > 160) {
						message = message.substring(0, 159);
					}
					task = new SendRecommendationSmsTask(this);
					task.execute(phone, message);
				} else {
					// A contact without a phone number leaves phone null or empty, which shows an
					// error dialog instead of starting the task.
					MessageDialog.show(getString(R.string.error), getString(R.string.recommend_sms_contact_missing), 
							getSupportFragmentManager(), "noContactDialog");
				}
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Preferences preferences = new Preferences(this);
		if (!preferences.isLicenceAccepted()) {
			// A share from another app leads to the licence agreement until it is accepted.
			startActivity(new Intent(this, CodexActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.screen_recommend_book);
		// When SMS sending is disabled only the information dialog appears; messageView stays null
		// and no arguments are read.
		if (preferences.isSmsSendingDisabled()) {
			MessageDialog.show(getString(R.string.information), getString(R.string.recommend_sms_disabled), 
					1, getSupportFragmentManager(), "smsDisabledDialog");
		} else {
			messageView = (TextView) findViewById(R.id.textViewMessage);
			// gather arguments
			final Bundle extras = getIntent().getExtras();
			if (extras != null) {
				isbn = StringUtils.clean(extras.getString("isbnValue"));
				message = StringUtils.clean(extras.getString(Intent.EXTRA_TEXT));
				messageView.setText(message);
			}
			// Both dialogs below use id 1, so dismissing either one ends the activity through
			// onDialogDismissed.
			if (StringUtils.isEmpty(message)) {
				MessageDialog.show(getString(R.string.information), getString(R.string.recommend_no_title), 
						1, getSupportFragmentManager(), "noTitleDialog");
			} else if (StringUtils.isEmpty(isbn)) {
				ConfirmDialog.show(getString(R.string.information), getString(R.string.recommend_no_isbn), false, 
						1, getSupportFragmentManager(), "noIsbnDialog");
			}
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.send_menu, menu);
		return true;
	}

	@Override
	public final void onDialogButtonClicked(final DialogInterface dialog, final int dialogId, final int which, final String tag) {
		// Button value 1 from any of this activity's dialogs closes it; other values are ignored.
		switch (which) {
		case 1:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public final void onDialogDismissed(final int dialogId) {
		// Every dialog onCreate shows uses id 1, so dismissing any of them closes the activity.
		switch (dialogId) {
		case 1:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean val;
		final int id = item != null ? item.getItemId() : 0;
		// A null item gives id 0, which matches neither branch and falls to the superclass.
		if (item != null && id == R.id.item_send) {
			final Uri contacts = ContactsContract.Contacts.CONTENT_URI;
			final Intent intent = new Intent(Intent.ACTION_PICK, contacts);
			startActivityForResult(intent, CONTACT_PICKER_RESULT);
			val = true;
		} else if (id == android.R.id.home) {
			// Up navigation returns to CodexActivity, with FLAG_ACTIVITY_CLEAR_TOP closing the
			// activities above an existing instance instead of stacking a new one.
			final Intent intent = new Intent(this, CodexActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			val = true;
		} else {
			val = super.onOptionsItemSelected(item);
		}
		return val;
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the pair written by onSaveInstanceState, replacing what onCreate read from the
		// intent extras.
		isbn = savedInstanceState.getString("isbnValue");
		message = savedInstanceState.getString("messageValue");
		// the message view is not set up when SMS sending is disabled
		if (messageView != null) {
			messageView.setText(message);
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		outState.putString("isbnValue", isbn);
		outState.putString("messageValue", message);
		super.onSaveInstanceState(outState);
	}
}
