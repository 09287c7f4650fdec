/*
 * Shows the preference screen built from R.xml.preferences and sends the action bar's up button
 * back to CodexActivity, clearing the activities above it.
 */
package com.valrotra.codex;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

public class SettingsActivity extends SherlockPreferenceActivity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean val;
		// A null item maps to id 0, which never matches home and goes to the superclass.
		final int id = item != null ? item.getItemId() : 0;
		if (id == android.R.id.home) {
			final Intent intent = new Intent(this, CodexActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			val = true;
		} else {
			val = super.onOptionsItemSelected(item);
		}
		return val;
	}
}
