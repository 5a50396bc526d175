package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import i.Call;
import i.q.Body;
import i.q.POST;

public interface ResetPasswordRequest {
    /**
     * The data in the body picks the account whose password is reset.
     */
    @POST("/password_resets.json")
    Call<DefaultStatusResponse> resetPassword(@Body ResetPasswordData resetPasswordData);
}
