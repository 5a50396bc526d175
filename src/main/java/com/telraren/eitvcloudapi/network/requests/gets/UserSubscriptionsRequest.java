package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Subscriptions;

import i.Call;
import i.q.GET;
import i.q.Path;
import i.q.QueryMap;

import java.util.Map;

public interface UserSubscriptionsRequest {

    /**
     * The id fills the {id} segment of the path, and every entry in opts is sent as a query
     * parameter on this subscriptions request.
     */
    @GET("/management/users/{id}/subscriptions.json")
    Call<Subscriptions> get(@Path("id") String id, @QueryMap Map<String, String> opts);

}
