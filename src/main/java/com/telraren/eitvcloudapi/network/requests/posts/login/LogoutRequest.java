/*
 * Retrofit interface with two methods that send the same DELETE to the device sign-out path; they
 * differ only in name, and both take query parameters from the map.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.network.responses.DefaultPostResponse;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface LogoutRequest {


    @DELETE("/device_signout")
    Call<DefaultPostResponse> logoutRevokeToken(@QueryMap Map<String, String> opts);

    @DELETE("/device_signout")
    Call<DefaultPostResponse> logout(@QueryMap Map<String, String> opts);
}
