/*
 * Hosts a BookOtherEditFragment as the whole content view. After a recreate the fragment manager
 * has already restored the fragment, so a new one is added only when none is found.
 */
package com.valrotra.codex.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class BookOtherEditSupport
	extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = this.getSupportFragmentManager();

		Fragment otherEdit = fm.findFragmentById(android.R.id.content);
		if (otherEdit == null) {
			otherEdit = new BookOtherEditFragment();
			fm.beginTransaction().add(android.R.id.content, otherEdit).commit();
		}
	}

}
