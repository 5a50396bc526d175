package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.vindi;

/**
 * The card as Vindi registers it as a payment profile; the card form fills it.
 */
public class VindiTokenRequestData {
    public String holder_name;
    public String card_number;
    /** "MM/YYYY". */
    public String card_expiration;
    public String card_cvv;
    /**
     * Preset so callers fill only the card fields; the profile is registered as a credit card.
     */
    public String payment_method_code = "credit_card";
}
