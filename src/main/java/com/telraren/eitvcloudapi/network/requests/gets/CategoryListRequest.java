package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.CategoryInfoList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import java.util.Map;

/**
 * Relative path under the base URL. opts may be empty, but neither the map nor its values may be
 * null.
 */
public interface CategoryListRequest {
    /**
     * List categories; opts tells whether empty ones are included.
     */
    @GET("categories.json")
    Call<CategoryInfoList> get(@QueryMap Map<String, String> opts);
}
