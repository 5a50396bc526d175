package com.telraren.eitvcloudapi.network.requests.posts;

import com.telraren.eitvcloudapi.network.responses.DefaultPostResponse;

import i.Call;
import i.q.POST;
import i.q.Path;
import i.q.QueryMap;

import java.util.Map;

public interface NotificationConfirmation {
    /**
     * The path variable name must match the placeholder exactly as spelled, including its letters.
     */
    @POST("notifications/{notfication_id}/receipts")
    Call<DefaultPostResponse> confirm(@Path("notfication_id") String notification_id, @QueryMap Map<String, String> opts);
}
