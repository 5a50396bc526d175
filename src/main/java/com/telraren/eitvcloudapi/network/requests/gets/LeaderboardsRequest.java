package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Leaderboards;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface LeaderboardsRequest {
    /**
     * The achievement leaderboards (paged); the page goes in opts.
     */
    @GET("leaderboards.json")
    Call<Leaderboards> get(@QueryMap Map<String, String> opts);
}
