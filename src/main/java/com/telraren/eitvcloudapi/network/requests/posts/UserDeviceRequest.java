/*
 * Retrofit interface that registers a device under a user with a POST and removes it with a
 * DELETE; both parse a DefaultStatusResponse.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.telraren.eitvcloudapi.model.user.UserDevice;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface UserDeviceRequest {

    /**
     * The UserDevice is serialized as the request body, and the leading slash makes the path start
     * at the host root.
     */
    @POST("/management/users/{user_id}/devices")
    Call<DefaultStatusResponse> registerUserDevice(
            @Path("user_id") String user_id,
            @Body UserDevice device);

    @DELETE("/management/users/{user_id}/devices/{device_id}")
    Call<DefaultStatusResponse> unregisterUserDevice(
            @Path("user_id") String user_id,
            @Path("device_id") String device_id);

}
