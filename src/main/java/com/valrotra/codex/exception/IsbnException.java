package com.valrotra.codex.exception;

/**
 * Thrown for a text that is no valid ISBN-10 or ISBN-13.
 */
public class IsbnException extends Exception {

    public IsbnException(String message) {
        super(message);
    }
}
