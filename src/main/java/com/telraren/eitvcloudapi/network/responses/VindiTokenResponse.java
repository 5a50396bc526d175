package com.telraren.eitvcloudapi.network.responses;

/**
 * Vindi's reply to registering a card: the gateway token of the new payment profile.
 */
public class VindiTokenResponse {
    /**
     * Null when the reply has no payment_profile object, so check it before reading the token.
     */
    public PaymentProfile payment_profile;

    public static class PaymentProfile {
        public String gateway_token;
    }
}
