/*
 * Declares the Retrofit call for one category: id is URL-encoded into the path, and each opts
 * entry becomes a query parameter.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Category;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface CategoryRequest {
    @GET("categories/{id}.json")
    Call<Category> get(@Path("id") String id, @QueryMap Map<String, String> opts);
}
