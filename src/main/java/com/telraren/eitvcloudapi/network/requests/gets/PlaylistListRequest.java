/*
 * Declares the Retrofit call that fetches playlists.json, sending each opts entry as a query
 * parameter.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.PlaylistInfoList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface PlaylistListRequest {
    @GET("playlists.json")
    Call<PlaylistInfoList> get(@QueryMap Map<String, String> opts);
}
