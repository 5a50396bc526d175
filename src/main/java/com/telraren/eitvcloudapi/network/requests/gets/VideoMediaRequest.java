/*
 * Retrofit interface that fetches one video as a VideoMedia; the id fills the path segment and the
 * map adds query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.VideoMedia;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface VideoMediaRequest {
    @GET("videos/{id}.json")
    Call<VideoMedia> get(@Path("id") String id, @QueryMap Map<String, String> opts);
}
