package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe;

/**
 * Stripe's reply to tokenizing a card.
 */
public class StripeTokenResponse {
    /**
     * The field name must match the token key of the reply's JSON body.
     */
    public String token;
}
