package com.telraren.eitvcloudapi.network.requests.posts;

import g.ResponseBody;

import i.Call;
import i.q.Body;
import i.q.POST;
import i.q.Path;

public interface MediaViewsRequest {

    /**
     * These overloads differ only in the body type, and the body type picked decides the JSON that
     * is sent. The collection segment is the first part of the path.
     */
    @POST("{collection}/{media_id}/views.json")
    Call<ResponseBody> mediaViews(
            @Path("collection") String media_collection,
            @Path("media_id") String media_id,
            @Body NewMediaViewsBooleanData data);

    @POST("{collection}/{media_id}/views.json")
    Call<ResponseBody> mediaViews(
            @Path("collection") String media_collection,
            @Path("media_id") String media_id,
            @Body MediaViewsStringData data);

    @POST("{collection}/{media_id}/views.json")
    Call<ResponseBody> mediaViews(
            @Path("collection") String media_collection,
            @Path("media_id") String media_id,
            @Body MediaViewsBooleanData data);

    @POST("{collection}/{media_id}/views.json")
    Call<ResponseBody> mediaViews(
            @Path("collection") String media_collection,
            @Path("media_id") String media_id,
            @Body NewMediaViewsStringData data);

    /**
     * Views on a channel program use a nested path, and only the two boolean body types are
     * offered for it.
     */
    @POST("channels/{channel_id}/programs/{program_id}/views.json")
    Call<ResponseBody> channelViews(
            @Path("channel_id") String channelId,
            @Path("program_id") String programId,
            @Body NewMediaViewsBooleanData data);

    @POST("channels/{channel_id}/programs/{program_id}/views.json")
    Call<ResponseBody> channelViews(
            @Path("channel_id") String channelId,
            @Path("program_id") String programId,
            @Body MediaViewsBooleanData data);
}
