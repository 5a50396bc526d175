/*
 * Declares Retrofit calls for a user's TVOD list, with opts as query parameters, and for one TVOD
 * by its id. Both paths start with a slash, so they resolve from the host root.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.TvOdInfoId;
import com.telraren.eitvcloudapi.model.TvOdInfoList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface UserTvOdsRequest {
    @GET("/management/users/{id}/tvods.json")
    Call<TvOdInfoList> get(@Path("id") String id, @QueryMap Map<String, String> opts);

    @GET("/management/users/{id}/tvods/{tvod_id}.json")
    Call<TvOdInfoId> getTvOd(@Path("id") String id, @Path("tvod_id") String tvod_id);
}
