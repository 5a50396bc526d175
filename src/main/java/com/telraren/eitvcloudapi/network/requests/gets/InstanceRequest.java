package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.instance.Instance;

import retrofit2.Call;
import retrofit2.http.GET;

public interface InstanceRequest {
    /**
     * The settings of the instance this server serves; no parameters are needed.
     */
    @GET("instance.json")
    Call<Instance> get();
}
