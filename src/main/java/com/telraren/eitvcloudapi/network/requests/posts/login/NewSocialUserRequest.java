package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.network.responses.FormUserResponse;

import i.Call;
import i.q.Body;
import i.q.POST;

public interface NewSocialUserRequest {
    /**
     * The social sign-up shares the user creation path with the plain form sign-up.
     */
    @POST("/management/users.json")
    Call<FormUserResponse> submitFormFbUser(@Body FormSocialUser user);
}
