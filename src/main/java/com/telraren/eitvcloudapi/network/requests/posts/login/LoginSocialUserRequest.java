package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import i.Call;
import i.q.Body;
import i.q.POST;

public interface LoginSocialUserRequest {
    @POST("/sessions.json")
    Call<DefaultStatusResponse> login(@Body SocialUserData user);
}
