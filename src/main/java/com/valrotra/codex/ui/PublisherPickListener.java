/*
 * Handles the publisher button: it parses the current publisher text into a Publisher entity,
 * which may be null, and opens a single-pick screen seeded with it.
 */
package com.valrotra.codex.ui;

import android.content.Intent;
import android.view.View;

import com.valrotra.common.StringUtils;
import com.valrotra.codex.entity.Publisher;
import com.valrotra.codex.utils.EntityUtils;
import com.valrotra.codex.utils.PickerMode;
import com.valrotra.codex.utils.ViewUtils;

final class PublisherPickListener
	implements View.OnClickListener {

	final BookDetailsEditFragment owner;

	PublisherPickListener(BookDetailsEditFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		ViewUtils.hideKeyboard(owner.publisherButton);
		Publisher publisher = (Publisher) EntityUtils.parseEntity(StringUtils.getText(owner.publisherEdit), Publisher.class);
		Intent intent = EntityUtils.createPickIntent(owner.getSherlockActivity(), publisher, PickerMode.PUBLISHER);
		// Request code 32 returns to the fragment's onActivityResult, which sets the chosen
		// publisher's text into publisherEdit.
		owner.startActivityForResult(intent, 32);
	}

}
