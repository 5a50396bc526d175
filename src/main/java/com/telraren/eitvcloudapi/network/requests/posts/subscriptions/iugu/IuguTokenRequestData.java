package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu;

/**
 * The body of Iugu's payment token request; test asks for a sandbox token.
 */
public class IuguTokenRequestData {
    public String account_id;
    /**
     * Starts null and holds the card as IuguCardData fills it.
     */
    public IuguCardData data;
    /**
     * Defaults to false, so a token is requested for live use unless this is set.
     */
    public boolean test;
}
