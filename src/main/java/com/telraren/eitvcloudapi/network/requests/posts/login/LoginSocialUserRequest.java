/*
 * Retrofit interface that posts a SocialUserData body to the same sessions path that password
 * login uses.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LoginSocialUserRequest {
    @POST("/sessions.json")
    Call<DefaultStatusResponse> login(@Body SocialUserData user);
}
