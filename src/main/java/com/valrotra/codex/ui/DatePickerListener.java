/*
 * Opens the date picker dialog for the publish date. It uses id 45057, which the fragment's
 * onDateSet matches to write the chosen date into the publish date field.
 */
package com.valrotra.codex.ui;

import android.view.View;

import com.valrotra.codex.ui.dialog.DateDialog;
import com.valrotra.codex.utils.ViewUtils;

final class DatePickerListener
	implements View.OnClickListener {

	final BookDetailsEditFragment owner;

	DatePickerListener(BookDetailsEditFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		ViewUtils.hideKeyboard(owner.publishDateButton);
		DateDialog.show(45057,
			owner.getSherlockActivity().getSupportFragmentManager(), "datePicker");
	}

}
