package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu;

import java.util.LinkedList;

/**
 * Iugu's error bodies: a plain message, or (HTTP 422) messages by card field.
 */
public class IuguTokenError {

    public static class DefaultError {
        public String errors;
    }

    public static class Error422 {
        public Fields errors;
    }

    public static class Fields {
        /**
         * Only number is declared, so it is the only field whose messages this class can hold.
         */
        public LinkedList<String> number;
    }
}
