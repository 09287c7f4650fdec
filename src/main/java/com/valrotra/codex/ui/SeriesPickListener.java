/*
 * Handles clicks on the series button of BookOtherEditFragment. It hides the keyboard, parses the
 * series text into a single Series entity, and opens a single-pick screen seeded with it. The pick
 * is started under request code 1, which the fragment's onActivityResult handles.
 */
package com.valrotra.codex.ui;

import android.content.Intent;
import android.view.View;

import com.valrotra.common.StringUtils;
import com.valrotra.codex.entity.Series;
import com.valrotra.codex.utils.EntityUtils;
import com.valrotra.codex.utils.PickerMode;
import com.valrotra.codex.utils.ViewUtils;

/**
 * Opens the pick series intent.
 *
 */
final class SeriesPickListener implements View.OnClickListener {


	final BookOtherEditFragment editor;

	SeriesPickListener(final BookOtherEditFragment editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(final View v) {
		ViewUtils.hideKeyboard(editor.seriesButton);
		Series series = (Series) EntityUtils.parseEntity(
				StringUtils.getText(editor.seriesEdit),
				Series.class);
		Intent intent = EntityUtils.createPickIntent(editor.getSherlockActivity(), series, PickerMode.SERIES);
		// Starting from the fragment routes the result back to it.
		editor.startActivityForResult(intent, 1);
	}
}
