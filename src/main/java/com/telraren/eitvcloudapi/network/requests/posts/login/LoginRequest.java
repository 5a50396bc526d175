package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import i.Call;
import i.q.Body;
import i.q.POST;

public interface LoginRequest {
    /**
     * Password logins and social logins share this path and differ only in the body.
     */
    @POST("/sessions.json")
    Call<DefaultStatusResponse> login(@Body LoginData loginData);
}
