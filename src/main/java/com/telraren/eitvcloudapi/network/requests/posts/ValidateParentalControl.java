/*
 * Retrofit interface that sends a parental-control PIN with a POST and revokes it with a DELETE on
 * the same path that carries no body.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;

public interface ValidateParentalControl {
    @POST("/management/users/parental_control.json")
    Call<DefaultStatusResponse> sendPin(@Body ParentalControlPin pin);

    @DELETE("/management/users/parental_control.json")
    Call<DefaultStatusResponse> revokePin();
}
