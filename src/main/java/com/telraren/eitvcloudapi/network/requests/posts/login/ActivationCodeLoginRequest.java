package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import i.Call;
import i.q.Body;
import i.q.POST;

public interface ActivationCodeLoginRequest {
    /**
     * Posts the activation code and reads the status from the reply.
     */
    @POST("/activate_polling.json")
    Call<DefaultStatusResponse> login(@Body ActivationCodeLoginData data);
}
