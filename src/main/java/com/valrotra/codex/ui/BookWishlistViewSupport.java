/*
 * Hosts a BookWishlistViewFragment as the whole content view. After a recreate the fragment
 * manager has already restored the fragment, so a new one is added only when none is found.
 */
package com.valrotra.codex.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class BookWishlistViewSupport
	extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = this.getSupportFragmentManager();

		Fragment details = fm.findFragmentById(android.R.id.content);
		if (details == null) {
			details = new BookWishlistViewFragment();
			fm.beginTransaction().add(android.R.id.content, details).commit();
		}
	}

}
