/*
 * Hosts a BookLoanFragment as the whole content view. After a recreate the fragment manager has
 * already restored the fragment, so a new one is added only when none is found.
 */
package com.valrotra.codex.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class BookLoanViewSupport
	extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = this.getSupportFragmentManager();

		Fragment loan = fm.findFragmentById(android.R.id.content);
		if (loan == null) {
			loan = new BookLoanFragment();
			fm.beginTransaction().add(android.R.id.content, loan).commit();
		}
	}

}
