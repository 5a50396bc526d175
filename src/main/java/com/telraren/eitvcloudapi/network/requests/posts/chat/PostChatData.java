package com.telraren.eitvcloudapi.network.requests.posts.chat;

import com.telraren.eitvcloudapi.network.responses.DefaultPostResponse;

import i.Call;
import i.q.Body;
import i.q.POST;
import i.q.Path;

public interface PostChatData {
    /**
     * The event id fills the path, and the message goes in the body.
     */
    @POST("/events/{event_id}/chats")
    Call<DefaultPostResponse> postChatMessage(
            @Path("event_id") String eventID,
            @Body ChatData data);

}
