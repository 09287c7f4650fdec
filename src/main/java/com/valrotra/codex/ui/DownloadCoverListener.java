/*
 * Starts DownloadCoverActivity with request code 8. The fragment's onActivityResult imports the
 * download file when "imageFileName" comes back and keeps any returned "imageUrl"; a missing
 * activity is silently ignored.
 */
package com.valrotra.codex.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.valrotra.codex.DownloadCoverActivity;
import com.valrotra.codex.utils.ViewUtils;

final class DownloadCoverListener
	implements View.OnClickListener {
	
	final BookDetailsEditFragment owner;
	
	DownloadCoverListener(BookDetailsEditFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		ViewUtils.hideKeyboard(owner.downloadCoverButton);
		try {
			Intent intent = new Intent(owner.getSherlockActivity(), DownloadCoverActivity.class);
			owner.startActivityForResult(intent, 8);
		} catch (ActivityNotFoundException e) {
			// Ignore.
		}
	}

}
