package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Home;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface HomeRequest {
    /**
     * The home page medias and channels; the page goes in opts.
     */
    @GET("home.json")
    Call<Home> get(@QueryMap Map<String, String> opts);
}
