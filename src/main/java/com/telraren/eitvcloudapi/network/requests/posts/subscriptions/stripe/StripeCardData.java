package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe;

/**
 * The card as Stripe tokenizes it, with the instance's public key to ask with.
 */
public class StripeCardData {
    public String publicKey;
}
