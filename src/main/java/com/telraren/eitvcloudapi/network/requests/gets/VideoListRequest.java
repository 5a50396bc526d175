package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.VideoMediaInfoList;

import i.Call;
import i.q.GET;
import i.q.QueryMap;

import java.util.Map;

public interface VideoListRequest {

    /**
     * The path has no leading slash, unlike the management endpoints; filters go in opts.
     */
    @GET("videos.json")
    Call<VideoMediaInfoList> get(@QueryMap Map<String, String> opts);
}
