package com.valrotra.codex.ui;

import android.content.Intent;
import android.view.View;

import com.valrotra.common.StringUtils;
import com.valrotra.codex.entity.Shelf;
import com.valrotra.codex.utils.EntityUtils;
import com.valrotra.codex.utils.PickerMode;
import com.valrotra.codex.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Opens the pick shelves intent.
 *
 */
final class ShelvesPickListener implements View.OnClickListener {


	final BookOtherEditFragment editor;

	ShelvesPickListener(final BookOtherEditFragment editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(final View v) {
		ViewUtils.hideKeyboard(editor.shelvesButton);
		// The cast requires parseEntities to return an ArrayList. The result of the picker comes
		// back to the editor with request code 8.
		ArrayList<Shelf> list = (ArrayList<Shelf>) EntityUtils.parseEntities(
				StringUtils.getText(editor.shelvesEdit),
				Shelf.class);
		Intent intent = EntityUtils.createMultiPickIntent(editor.getSherlockActivity(), list, PickerMode.SHELVES);
		editor.startActivityForResult(intent, 8);
	}
}
