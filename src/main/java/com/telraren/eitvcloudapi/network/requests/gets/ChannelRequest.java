/*
 * Declares Retrofit calls for one channel and what sits under it: the channel itself, a
 * subchannel, its day guide and one programme. Each path value is URL-encoded into its own segment
 * under channels/{channel_id}, and opts entries become query parameters.
 */
package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.ChannelGuide;
import com.telraren.eitvcloudapi.model.Program;
import com.telraren.eitvcloudapi.model.SubChannel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface ChannelRequest {
    @GET("channels/{id}.json")
    Call<Channel> get(@Path("id") String id, @QueryMap Map<String, String> opts);

    /**
     * Both ids fill separate segments, e.g. channelId 5 and id 2 give
     * channels/5/subchannels/2.json.
     */
    @GET("channels/{channel_id}/subchannels/{id}.json")
    Call<SubChannel> getSubChannel(
            @Path("channel_id") String channelId,
            @Path("id") String id,
            @QueryMap Map<String, String> opts);

    /**
     * The programmes of one day; the date goes in opts, and an empty date means today.
     */
    @GET("channels/{channel_id}/guide.json")
    Call<ChannelGuide> getGuide(@Path("channel_id") String channelId, @QueryMap Map<String, String> opts);

    @GET("channels/{channel_id}/programs/{program_id}.json")
    Call<Program> getProgram(
            @Path("channel_id") String channelId,
            @Path("program_id") String programId,
            @QueryMap Map<String, String> opts);
}
