package com.telraren.eitvcloudapi.network.exceptions;

import java.io.IOException;

/**
 * Thrown for a request sent while the device is offline.
 */
public class NoConnectivityException extends IOException {
    /**
     * As an IOException, callers can handle it with the other network failures.
     */
    public NoConnectivityException() {
        super("No connectivity");
    }
}
