/*
 * Retrofit interface that posts ResetPasswordData to the password reset path and parses a
 * DefaultStatusResponse.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ResetPasswordRequest {
    @POST("/password_resets.json")
    Call<DefaultStatusResponse> resetPassword(@Body ResetPasswordData resetPasswordData);
}
