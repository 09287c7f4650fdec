package com.valrotra.codex.exception;

/**
 * Thrown when entities cannot be created, loaded or parsed.
 */
public class EntityException extends RuntimeException {

    public EntityException(String message) {
        super(message);
    }

    public EntityException(String message, Throwable cause) {
        super(message, cause);
    }
}
