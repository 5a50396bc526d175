package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu;

/**
 * The card as Iugu tokenizes it; the card form fills it.
 */
public class IuguCardData {
    public String number;
    public String verification_value;
    public String first_name;
    public String last_name;
    /**
     * Kept as strings, so whether the month has a leading zero is up to the caller.
     */
    public String month;
    public String year;
}
