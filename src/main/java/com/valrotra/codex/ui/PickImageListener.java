/*
 * Asks any app that can pick an image to return one, with request code 4. The fragment resolves
 * the returned URI to a file path and imports it; if no app can handle the request, nothing
 * happens.
 */
package com.valrotra.codex.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.valrotra.codex.utils.ViewUtils;

final class PickImageListener
	implements View.OnClickListener {

	final BookDetailsEditFragment owner;

	PickImageListener(BookDetailsEditFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		ViewUtils.hideKeyboard(owner.chooseCoverButton);
		try {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			owner.startActivityForResult(intent, 4);
		} catch (ActivityNotFoundException e) {
			// Ignore.
		}
	}

}
