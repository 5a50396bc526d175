/*
 * Retrofit interface that sends a GET to the new-session path, with every map entry as a query
 * parameter, and parses the reply into a SocialNetworkUser.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.user.SocialNetworkUser;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface VerifySocialUserRequest {
    @GET("/sessions/new.json")
    Call<SocialNetworkUser> get(@QueryMap Map<String, String> opts);
}
