/*
 * Retrofit interface that posts ResendVerificationCodeData to the email verification path and
 * parses a DefaultStatusResponse.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ResendVerificationCodeRequest {
    @POST("/email_verifies.json")
    Call<DefaultStatusResponse> resend(@Body ResendVerificationCodeData data);
}
