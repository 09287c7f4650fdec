/*
 * Launches the camera with fileStorage's photo file as the output target and request code 1. The
 * fragment then imports that file or sends it to cropping first; a missing camera app is ignored.
 */
package com.valrotra.codex.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.valrotra.codex.utils.ViewUtils;

final class TakePhotoListener
	implements View.OnClickListener {

	final BookDetailsEditFragment owner;

	TakePhotoListener(BookDetailsEditFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		ViewUtils.hideKeyboard(owner.takePhotoButton);
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(owner.fileStorage.getPhotoFile()));
			owner.startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			// Ignore.
		}
	}

}
