package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Guide;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Takes no options. The programmes come per channel and day from ChannelRequest.getGuide.
 */
public interface GuideRequest {
    /**
     * The channels of the programme guide, without their programmes.
     */
    @GET("guide.json")
    Call<Guide> get();
}
