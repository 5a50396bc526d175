/*
 * Declares the Retrofit call that subscribes to a user group by id, posting SubscriptionUserData
 * as the body.
 */
package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

import com.telraren.eitvcloudapi.network.responses.SubscribeUserGroupResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface SubscribeUserGroupRequest {
    @POST("user_groups/{id}/subscriptions.json")
    Call<SubscribeUserGroupResponse> subscribe(@Path("id") String id, @Body SubscriptionUserData data);
}
