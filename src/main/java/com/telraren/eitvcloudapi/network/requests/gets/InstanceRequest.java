/*
 * Declares the parameterless Retrofit call that fetches instance.json as an Instance.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.instance.Instance;

import retrofit2.Call;
import retrofit2.http.GET;

public interface InstanceRequest {
    @GET("instance.json")
    Call<Instance> get();
}
