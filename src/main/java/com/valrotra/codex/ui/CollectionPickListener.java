/*
 * Handles clicks on the collections button of BookOtherEditFragment. It hides the keyboard, parses
 * the collections text into Collection entities, and opens a multi-pick screen seeded with them.
 * The pick is started under request code 2, which the fragment's onActivityResult handles.
 */
package com.valrotra.codex.ui;

import android.content.Intent;
import android.view.View;

import com.valrotra.common.StringUtils;
import com.valrotra.codex.entity.Collection;
import com.valrotra.codex.utils.EntityUtils;
import com.valrotra.codex.utils.PickerMode;
import com.valrotra.codex.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Opens the pick collection intent.
 *
 */
final class CollectionPickListener implements View.OnClickListener {


	final BookOtherEditFragment editor;

	CollectionPickListener(final BookOtherEditFragment editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(final View v) {
		 ViewUtils.hideKeyboard(editor.collectionsButton);
		 // The parsed list is cast to ArrayList, which is the type passed to the multi-pick
		 // intent.
		 ArrayList<Collection> list = (ArrayList<Collection>) EntityUtils.parseEntities(StringUtils.getText(editor.collectionsEdit),
				Collection.class);
		 Intent intent = EntityUtils.createMultiPickIntent(editor.getSherlockActivity(), list, PickerMode.COLLECTIONS);
		 // Starting from the fragment routes the result back to it.
		 editor.startActivityForResult(intent, 2);
	}
}
