/*
 * Handles the authors button of BookDetailsEditFragment: it hides the keyboard, parses the current
 * authors text into Author entities, and opens a multi-pick screen seeded with them.
 */
package com.valrotra.codex.ui;

import android.content.Intent;
import android.view.View;

import com.valrotra.common.StringUtils;
import com.valrotra.codex.entity.Author;
import com.valrotra.codex.utils.EntityUtils;
import com.valrotra.codex.utils.PickerMode;
import com.valrotra.codex.utils.ViewUtils;

import java.util.ArrayList;

final class AuthorsPickListener
	implements View.OnClickListener {

	final BookDetailsEditFragment owner;

	AuthorsPickListener(BookDetailsEditFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		ViewUtils.hideKeyboard(owner.authorsButton);
		ArrayList authorsList = (ArrayList) EntityUtils.parseEntities(StringUtils.getText(owner.authorsEdit), Author.class);
		Intent intent = EntityUtils.createMultiPickIntent(owner.getSherlockActivity(), authorsList, PickerMode.AUTHORS);
		// Request code 16 is routed by the fragment's onActivityResult, which writes the picked
		// authors back into authorsEdit.
		owner.startActivityForResult(intent, 16);
	}

}
