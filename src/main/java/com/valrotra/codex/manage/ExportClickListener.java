/*
 * Click handler that hides the keyboard and opens ChooseFileActivity to pick an export target. It
 * passes the format filter, an optional single-selection mode and the external storage root as the
 * start path. The chosen path comes back to the activity under request code 1.
 */
package com.valrotra.codex.manage;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.valrotra.codex.utils.ViewUtils;

public final class ExportClickListener
        implements View.OnClickListener {

    private final View view;
    private final String formatFilter;
    private final boolean singleSelection;
    final SerializationActivity activity;

    public ExportClickListener(
            SerializationActivity activity,
            View view,
            String formatFilter,
            boolean singleSelection) {
        this.activity = activity;
        this.view = view;
        this.formatFilter = formatFilter;
        this.singleSelection = singleSelection;
    }

    @Override
    public void onClick(View view) {
        // This hides the keyboard through the view stored at construction, not the view that was
        // clicked.
        ViewUtils.hideKeyboard(this.view);
        Intent i = new Intent(this.activity, ChooseFileActivity.class);
        i.putExtra("format_filter", this.formatFilter);

        if (this.singleSelection) {
            // Without this extra, ChooseFileActivity gets no selection_mode at all.
            i.putExtra("selection_mode", 1);
        }

        i.putExtra("start_path", Environment.getExternalStorageDirectory().getPath());
        this.activity.startActivityForResult(i, 1);
    }
}
