package com.valrotra.ris;

/**
 * A RIS file or value that breaks the format.
 */
public class RisException extends Exception {

    public RisException(String message) {
        super(message);
    }
}
