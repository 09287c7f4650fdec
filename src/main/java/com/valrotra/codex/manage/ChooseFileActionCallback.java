/*
 * Drives the action-mode menu for ChooseFileActivity's file-name entry. Save returns the current
 * directory joined with the typed name as the activity result, and any other item just closes the
 * mode. However the mode ends, the create panel is hidden.
 */
package com.valrotra.codex.manage;

import android.app.Activity;
import android.content.Intent;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valrotra.common.StringUtils;
import com.valrotra.codex.R;

final class ChooseFileActionCallback implements ActionMode.Callback {

    final ChooseFileActivity activity;

    ChooseFileActionCallback(ChooseFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        this.activity.getSupportMenuInflater().inflate(R.menu.edit_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the action mode that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.item_save) {
            // A blank name leaves the activity open; only the create panel is hidden below.
            if (StringUtils.isNotBlank(StringUtils.getText(
                        ChooseFileActionCallback.this.activity.fileNameField))) {
                Intent i = new Intent(ChooseFileActionCallback.this.activity.getIntent());
                // Copying the launching intent carries its extras into the result; for example,
                // currentDirectory /sdcard/books and the name list.csv give result_path
                // /sdcard/books/list.csv.
                i.putExtra(
                        "result_path",
                        String.format(
                            "%1$s/%2$s",
                            ChooseFileActionCallback.this.activity.currentDirectory,
                            ChooseFileActionCallback.this.activity.fileNameField.getText()));
                ChooseFileActionCallback.this.activity.setResult(Activity.RESULT_OK, i);
                ChooseFileActionCallback.this.activity.finish();
            }
        } else {
            mode.finish();
        }

        // This runs after both save and close, and returning true marks the click as handled.
        ChooseFileActionCallback.this.activity.hideCreatePanel();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // This also hides the panel when the mode is closed without any item click.
        ChooseFileActionCallback.this.activity.hideCreatePanel();
    }
}
