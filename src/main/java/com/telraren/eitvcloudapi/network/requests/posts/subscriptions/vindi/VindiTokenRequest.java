package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.vindi;

import com.telraren.eitvcloudapi.network.responses.VindiTokenResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit builds the call from this interface; the path is relative to the base URL the Retrofit
 * instance was given.
 */
public interface VindiTokenRequest {
    /**
     * Trades the card data for a payment profile with a gateway token; the public key goes in
     * the query.
     */
    @POST("payment_gateways/vindi/payment_profiles.json")
    Call<VindiTokenResponse> createPaymentProfile(@Query("public_key") String public_key, @Body VindiTokenRequestData data);
}
