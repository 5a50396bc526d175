/*
 * Retrofit interface that posts view records, either to a media item in a collection or to a
 * program of a channel, and returns the raw ResponseBody unparsed. The overloads differ only in
 * the body type. The compiler picks one from the static type of the data argument, and the
 * Retrofit converter serializes that object as the request body.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface MediaViewsRequest {

    /**
     * Both path segments come from the arguments; for example, collection "videos" and id "7" give
     * videos/7/views.json under the base URL.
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
