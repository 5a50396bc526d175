package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.vindi;

import java.util.LinkedList;

/**
 * Vindi's error body: one entry per refused parameter.
 */
public class VindiTokenError {
    /**
     * One entry per refused parameter, so a form can put each message at the field named by
     * parameter.
     */
    public LinkedList<DefaultError> errors;

    public static class DefaultError {
        /** e.g. "invalid_parameter", "unauthorized". */
        public String id;
        /** e.g. "card_number", "card_cvv", "card_expiration", "holder_name". */
        public String parameter;
        /**
         * The text for the user about that parameter.
         */
        public String message;
    }
}
