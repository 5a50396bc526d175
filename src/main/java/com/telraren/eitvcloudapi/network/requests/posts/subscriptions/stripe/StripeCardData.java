package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe;

/**
 * The card as Stripe tokenizes it, with the instance's public key to ask with.
 */
public class StripeCardData {
    /**
     * The only camelCase field. The others use the snake_case of card fields.
     */
    public String publicKey;
    public String number;
    public String exp_month;
    public String exp_year;
    public String cvc;
    public String name;
}
