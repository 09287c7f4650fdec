/*
 * Clears the cover: drops the fragment's imageFile and shows the launcher icon instead. The file
 * on disk is left alone, and the next saveBook stores a null cover file.
 */
package com.valrotra.codex.ui;

import android.view.View;

import com.valrotra.codex.R;
import com.valrotra.codex.utils.ViewUtils;

final class ClearCoverListener
	implements View.OnClickListener {

	final BookDetailsEditFragment owner;

	ClearCoverListener(BookDetailsEditFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		ViewUtils.hideKeyboard(owner.clearPhotoButton);
		owner.imageFile = null;
		owner.coverView.setImageResource(R.drawable.ic_launcher);
	}

}
