/*
 * Declares the Retrofit call for search.json, sending each opts entry as a query parameter.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Search;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface SearchRequest {
    @GET("search.json")
    Call<Search> get(@QueryMap Map<String, String> opts);
}
