package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

/**
 * The token the payment gateway gave for a new card.
 */
public class CardTokenData {
    /**
     * The field name is the body's key, so renaming it changes the request.
     */
    public String card_token;

    public CardTokenData(String card_token) {
        this.card_token = card_token;
    }
}
