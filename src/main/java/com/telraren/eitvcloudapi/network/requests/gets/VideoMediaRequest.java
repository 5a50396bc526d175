package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.VideoMedia;

import i.Call;
import i.q.GET;
import i.q.Path;
import i.q.QueryMap;

import java.util.Map;

public interface VideoMediaRequest {
    /**
     * The id fills the {id} path segment; extra options are sent as query parameters.
     */
    @GET("videos/{id}.json")
    Call<VideoMedia> get(@Path("id") String id, @QueryMap Map<String, String> opts);
}
