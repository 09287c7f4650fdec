/*
 * Handles clicks on the categories button of BookOtherEditFragment. It hides the keyboard, parses
 * the categories text into Category entities, and opens a multi-pick screen seeded with them. The
 * pick is started under request code 4, which the fragment's onActivityResult handles.
 */
package com.valrotra.codex.ui;

import android.content.Intent;
import android.view.View;

import com.valrotra.common.StringUtils;
import com.valrotra.codex.entity.Category;
import com.valrotra.codex.utils.EntityUtils;
import com.valrotra.codex.utils.PickerMode;
import com.valrotra.codex.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Opens the pick category intent.
 *
 */
final class CategoryPickListener implements View.OnClickListener {


	final BookOtherEditFragment editor;

	CategoryPickListener(final BookOtherEditFragment editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(final View v) {
		ViewUtils.hideKeyboard(editor.categoriesButton);
		// The parsed list is cast to ArrayList, which is the type passed to the multi-pick intent.
		ArrayList<Category> list = (ArrayList<Category>) EntityUtils.parseEntities(
				StringUtils.getText(editor.categoriesEdit),
				Category.class);
		Intent intent = EntityUtils.createMultiPickIntent(editor.getSherlockActivity(), list, PickerMode.CATEGORIES);
		// Starting from the fragment routes the result back to it.
		editor.startActivityForResult(intent, 4);
	}
}
