package com.telraren.eitvplay.downloads.exceptions;

/**
 * The device has not enough free space for a downloaded file.
 */
public class NoSpaceLeftException extends Exception {

    public NoSpaceLeftException(String message) {
        // The message is whatever the caller passes in; this class adds nothing to it.
        super(message);
    }
}
