package com.telraren.eitvcloudapi.network.exceptions;

import java.io.IOException;

/**
 * Thrown when the server answers HTTP 429.
 */
public class TooManyRequestsException extends IOException {
    /**
     * As an IOException, it carries no retry delay, only the fixed message.
     */
    public TooManyRequestsException() {
        super("Too many requests");
    }
}
