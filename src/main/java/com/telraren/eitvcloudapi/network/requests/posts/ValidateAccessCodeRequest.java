package com.telraren.eitvcloudapi.network.requests.posts;

import com.telraren.eitvcloudapi.model.AccessCode;

import i.Call;
import i.q.Body;
import i.q.POST;

public interface ValidateAccessCodeRequest {
    /**
     * The access code is sent in the request body, and the matching AccessCode is parsed from the
     * reply.
     */
    @POST("code_redeems.json")
    Call<AccessCode> validateCode(@Body AccessCodeData data);
}
