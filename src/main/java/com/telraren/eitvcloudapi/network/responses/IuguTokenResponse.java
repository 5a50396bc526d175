package com.telraren.eitvcloudapi.network.responses;

/**
 * Iugu's reply to tokenizing a card.
 */
public class IuguTokenResponse {
    /**
     * The field name must match the token key of the reply's JSON body.
     */
    public String token;
}
