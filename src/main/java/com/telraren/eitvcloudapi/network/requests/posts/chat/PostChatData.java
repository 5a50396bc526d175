/*
 * Retrofit interface that posts a ChatData body as a chat message for the event whose id fills the
 * path, and parses a DefaultPostResponse.
 */
package com.telraren.eitvcloudapi.network.requests.posts.chat;

import com.telraren.eitvcloudapi.network.responses.DefaultPostResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PostChatData {
    @POST("/events/{event_id}/chats")
    Call<DefaultPostResponse> postChatMessage(
            @Path("event_id") String eventID,
            @Body ChatData data);

}
