/*
 * Retrofit interface that posts a FormSocialUser to the user management path and parses a
 * FormUserResponse.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.network.responses.FormUserResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface NewSocialUserRequest {
    @POST("/management/users.json")
    Call<FormUserResponse> submitFormSocialUser(@Body FormSocialUser user);
}
