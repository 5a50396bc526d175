/*
 * Declares Retrofit calls for one user group by id and for the group list. Both send each opts
 * entry as a query parameter, and the id is URL-encoded into the path.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.UserGroup;
import com.telraren.eitvcloudapi.model.UserGroupInfoList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface UserGroupRequest {
    @GET("user_groups/{id}.json")
    Call<UserGroup> get(@Path("id") String id, @QueryMap Map<String, String> opts);

    @GET("user_groups.json")
    Call<UserGroupInfoList> list(@QueryMap Map<String, String> opts);
}
