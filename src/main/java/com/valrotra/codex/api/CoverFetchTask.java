/*
 * Downloads a cover image on a background thread through BookSource.downloadCover into the owner's
 * FileStorage. On the UI thread it clears the owner's loading flag and coverTask. It then reports
 * either the saved file's absolute path or ERROR_COVER.
 */
package com.valrotra.codex.api;

import android.os.AsyncTask;

import com.valrotra.codex.utils.FileStorage;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

final class CoverFetchTask extends AsyncTask {

    private final FileStorage fileStore;
    final GoogleBooksSource owner;

    public CoverFetchTask(GoogleBooksSource owner, FileStorage fileStore) {
        super();
        this.owner = owner;
        this.fileStore = fileStore;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        String url = (String) params[0];
        return downloadCover(url);
    }

    @Override
    protected final void onPostExecute(Object result) {
        File cover = (File) result;
        owner.setLoading(false);
        owner.coverTask = null;
        if (cover == null) {
            owner.notifyError(BookSource.ERROR_COVER);
        } else {
            String path = cover.getAbsolutePath();
            owner.notifyCover(path);
        }
    }

    /**
     * A malformed URL gives null, which is reported as ERROR_COVER, the same as a failed download.
     */
    private File downloadCover(String... sUrl) {
        File file = null;
        try {
            URL url = new URL(sUrl[0]);
            file = BookSource.downloadCover(url, fileStore);
        } catch (MalformedURLException ignore) {
        }
        return file;
    }
}
