/*
 * Lets the user type an image address, runs the download in ImageDownloadService and returns the
 * file name and the address to the caller. startDownload starts and binds the service and launches
 * DownloadCoverProgressTask to watch it. Helper classes of this package call back into
 * stopDownload, hideProgress, finishDownload and showErrorDialog. While a download runs, the
 * button gets a different listener and the action bar shows a cancel item; both are undone when
 * the download ends.
 */
package com.valrotra.codex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valrotra.common.StringUtils;
import com.valrotra.codex.service.ImageDownloadService;
import com.valrotra.codex.ui.dialog.MessageDialog;
import com.valrotra.codex.utils.FileStorage;

/**
 * Downloads a cover from the address the user types. On success the result names the downloaded
 * file ("imageFileName") and the address ("imageUrl").
 */
public class DownloadCoverActivity extends SherlockFragmentActivity {

    /** The bound download service, null while unbound. */
    ImageDownloadService imageService;
    /** True while a download runs whose failure the user is to be told about. */
    boolean pendingResult;

    /**
     * One connection object serves both the bind and the unbind, because unbindService needs the
     * same instance.
     */
    private final DownloadCoverServiceConnection serviceConnection = new DownloadCoverServiceConnection(this);
    /**
     * Records whether bindService succeeded, so stopDownload unbinds only a live binding, and only
     * once.
     */
    private boolean serviceBound;
    private DownloadCoverProgressTask progressTask;
    private String url;
    private EditText urlInput;
    private ImageButton downloadButton;
    private LinearLayout progressLayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_download_cover);
        urlInput = (EditText) findViewById(R.id.editTextUrl);
        downloadButton = (ImageButton) findViewById(R.id.imageButtonDownload);
        progressLayout = (LinearLayout) findViewById(R.id.linearLayoutProgress);
        downloadButton.setOnClickListener(new DownloadCoverRetryClickListener(this));
        progressLayout.setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Starts downloading the typed address, and polls the service until it ends.
     */
    final void startDownload() {
        // An empty address returns before any state changes, so the button keeps its retry
        // listener.
        url = StringUtils.getText(urlInput);
        if (StringUtils.isEmpty(url)) {
            return;
        }
        downloadButton.setOnClickListener(new DownloadCoverEmptyClickListener(this));
        pendingResult = true;
        progressLayout.setVisibility(View.VISIBLE);
        final Intent intent = new Intent(this, ImageDownloadService.class).putExtra("imageUrl", url);
        // The service is started as well as bound, so it is not tied to the binding alone;
        // stopDownload both unbinds it and stops it.
        startService(intent);
        serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        progressTask = new DownloadCoverProgressTask(this);
        progressTask.execute();
        // pendingResult is already true here, so the rebuilt menu gets the cancel item.
        invalidateOptionsMenu();
    }

    /**
     * Stops a running download.
     */
    final void cancelDownload() {
        // imageService is null while unbound, so a cancel before the binding completes sends
        // nothing.
        if (imageService != null) {
            imageService.cancel();
        }
    }

    /**
     * Ends the download: the button downloads again and the service goes.
     */
    final void stopDownload(final boolean failed) {
        downloadButton.setOnClickListener(new DownloadCoverRetryClickListener(this));
        if (failed) {
            hideProgress();
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        // stopService ends the started service whether or not the bind succeeded.
        stopService(new Intent(this, ImageDownloadService.class));
    }

    final void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    final void finishDownload() {
        final Intent data = new Intent();
        // Only the name of the download file goes back, not its path.
        data.putExtra("imageFileName", new FileStorage(this).getDownloadFile().getName());
        data.putExtra("imageUrl", url);
        setResult(RESULT_OK, data);
        finish();
    }

    final void showErrorDialog() {
        // Cleared before the menu is rebuilt, so the cancel item goes away along with the error.
        pendingResult = false;
        invalidateOptionsMenu();
        MessageDialog.show(getString(R.string.error), getString(R.string.cover_download_error),
                getSupportFragmentManager(), "downloadErrorDialog");
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Runs again after each invalidateOptionsMenu, so the cancel item follows pendingResult.
        if (pendingResult) {
            final MenuItem cancelItem = menu.add(0, R.id.item_cancel, 0, R.string.cancel);
            cancelItem.setIcon(R.drawable.ic_icon_remove);
            cancelItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        switch (item != null ? item.getItemId() : 0) {
            case R.id.item_cancel:
                // A cancelled download ends without an error message.
                pendingResult = false;
                cancelDownload();
                // The cancel item exists only while pendingResult is true, and startDownload sets
                // that flag in the same call that creates progressTask, so progressTask is set
                // here.
                progressTask.cancel(true);
                invalidateOptionsMenu();
                break;
            case android.R.id.home:
                final Intent intent = new Intent(this, CodexActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
