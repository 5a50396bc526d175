package com.telraren.eitvplay.downloads.exceptions;

/**
 * A chunk of an HLS download could not be saved.
 */
public class MissingChunkException extends Exception {

    public MissingChunkException(String url) {
        // The message carries the chunk's URL, so the log shows which chunk failed.
        super("Missing chunk: " + url);
    }
}
