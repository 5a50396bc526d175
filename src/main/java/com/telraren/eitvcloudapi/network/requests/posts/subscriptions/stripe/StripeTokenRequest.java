package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * StripeTokenResponse has no import, so it lives in this package.
 */
public interface StripeTokenRequest {
    /**
     * Trades the card data for a one-time card token; the public key travels in the body.
     */
    @POST("payment_gateways/stripe/tokens.json")
    Call<StripeTokenResponse> createToken(@Body StripeCardData data);
}
