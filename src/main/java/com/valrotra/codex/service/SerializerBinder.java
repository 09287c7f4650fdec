package com.valrotra.codex.service;

import android.os.Binder;

/**
 * Hands the bound {@link SerializerService} to the import and export screens.
 */
public class SerializerBinder extends Binder {

    private final SerializerService service;

    public SerializerBinder(SerializerService service) {
        this.service = service;
    }

    public SerializerService getService() {
        return service;
    }
}
