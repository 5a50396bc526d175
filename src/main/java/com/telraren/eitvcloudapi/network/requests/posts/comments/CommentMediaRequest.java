/*
 * Retrofit interface that posts comments either to a media item in a collection or to a program of
 * a channel, each in a plain and a reply variant. The two variants for one target share a path and
 * a method name. The compiler picks the overload from the static type of the body, CommentData or
 * CommentDataReply. All four methods parse a CommentMediaResponse.
 */
package com.telraren.eitvcloudapi.network.requests.posts.comments;

import com.telraren.eitvcloudapi.network.responses.CommentMediaResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface CommentMediaRequest {

    @POST("{collection}/{media_id}/comments.json")
    Call<CommentMediaResponse> commentMedia(@Path("collection") String media_collection,
                                           @Path("media_id") String media_id,
                                           @Body CommentData data);

    @POST("{collection}/{media_id}/comments.json")
    Call<CommentMediaResponse> commentMedia(@Path("collection") String media_collection,
                                                @Path("media_id") String media_id,
                                                @Body CommentDataReply data);

    /**
     * Channel comments go to a program nested under the channel, so both ids are required.
     */
    @POST("channels/{channel_id}/programs/{program_id}/comments.json")
    Call<CommentMediaResponse> commentChannel(@Path("channel_id") String channel_id,
                                                  @Path("program_id") String program_id,
                                                @Body CommentData data);

    @POST("channels/{channel_id}/programs/{program_id}/comments.json")
    Call<CommentMediaResponse> commentChannel(@Path("channel_id") String channel_id,
                                                  @Path("program_id") String program_id,
                                                  @Body CommentDataReply data);
}
