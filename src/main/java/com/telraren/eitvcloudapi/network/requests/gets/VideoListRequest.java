/*
 * Retrofit interface that lists videos as a VideoMediaInfoList, with each map entry as a query
 * parameter; the path has no leading slash, so it resolves under the base URL's path.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.VideoMediaInfoList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface VideoListRequest {

    @GET("videos.json")
    Call<VideoMediaInfoList> get(@QueryMap Map<String, String> opts);
}
