package com.valrotra.codex.service;

import android.os.Binder;

/**
 * Hands the bound {@link ImageDownloadService} to its activity.
 */
public class DownloadBinder extends Binder {

    private final ImageDownloadService service;

    public DownloadBinder(ImageDownloadService service) {
        this.service = service;
    }

    public ImageDownloadService getService() {
        return service;
    }
}
