package com.telraren.eitvcloudapi.model;

/**
 * A signed, time-limited URL of a stream.
 */
public class SignedLink {
    /**
     * The url stops working once its time runs out, so fetch a fresh one before playing.
     */
    public String url;
}
