/*
 * Retrofit interface that posts a receipt for one notification, with the id in the path and the
 * map entries sent as query parameters instead of a body.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.telraren.eitvcloudapi.network.responses.DefaultPostResponse;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface NotificationConfirmation {
    @POST("notifications/{notfication_id}/receipts")
    Call<DefaultPostResponse> confirm(@Path("notfication_id") String notification_id, @QueryMap Map<String, String> opts);
}
