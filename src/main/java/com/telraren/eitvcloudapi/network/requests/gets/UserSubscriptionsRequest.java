/*
 * Retrofit interface that fetches one user's subscriptions as a Subscriptions object, with extra
 * query parameters taken from the map.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Subscriptions;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface UserSubscriptionsRequest {

    @GET("/management/users/{id}/subscriptions.json")
    Call<Subscriptions> get(@Path("id") String id, @QueryMap Map<String, String> opts);

}
