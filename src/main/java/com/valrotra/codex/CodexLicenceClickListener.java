package com.valrotra.codex;

import android.content.DialogInterface;

import com.valrotra.codex.settings.Preferences;

/**
 * Answer to the licence agreement: accepting stores it and shows the menu, declining closes the
 * app.
 */
final class CodexLicenceClickListener implements DialogInterface.OnClickListener {

    private final CodexActivity activity;

    CodexLicenceClickListener(CodexActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            new Preferences(activity).setLicenceAccepted();
            activity.showMenu();
        } else {
            activity.finish();
        }
    }
}
