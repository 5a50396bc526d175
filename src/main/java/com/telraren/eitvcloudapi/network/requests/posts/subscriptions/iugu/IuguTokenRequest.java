package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu;

import com.telraren.eitvcloudapi.network.responses.IuguTokenResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The path is relative, so it resolves against the base URL of the Retrofit that builds this
 * interface.
 */
public interface IuguTokenRequest {
    /**
     * Trades the card data for a one-time card token; the account id travels in the body.
     */
    @POST("payment_gateways/iugu/payment_token.json")
    Call<IuguTokenResponse> createToken(@Body IuguTokenRequestData data);
}
