package com.valrotra.codex.service;

import android.os.Binder;

/**
 * Hands the bound {@link FindCoversService} to its screen.
 */
public class LocalBinder extends Binder {

    private final FindCoversService service;

    public LocalBinder(FindCoversService service) {
        this.service = service;
    }

    public FindCoversService getService() {
        return service;
    }
}
