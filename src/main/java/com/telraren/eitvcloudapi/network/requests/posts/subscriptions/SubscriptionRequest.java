package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvcloudapi.network.responses.DeleteSusbscriptionResponse;
import com.telraren.eitvcloudapi.network.responses.ReactivateSubscriptionResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Every path is absolute from the host root and scoped by both the user id and the subscription
 * id.
 */
public interface SubscriptionRequest {

    /**
     * Cancels one subscription of the user. The reason the user gave goes in the query; a null
     * comment is left out.
     */
    @DELETE("/management/users/{user_id}/subscriptions/{id}.json")
    Call<DeleteSusbscriptionResponse> cancel(
            @Path("user_id") String user_id,
            @Path("id") String id,
            @Query("comment") String comment);

    /**
     * Takes no body. Only the two path ids name the subscription to reactivate.
     */
    @POST("/management/users/{user_id}/subscriptions/{id}/reactivate.json")
    Call<ReactivateSubscriptionResponse> reactivate(
            @Path("user_id") String user_id,
            @Path("id") String id);

    /**
     * Charges the subscription to the card behind the token from now on.
     */
    @POST("/management/users/{user_id}/subscriptions/{id}/card.json")
    Call<DefaultStatusResponse> changeCard(
            @Path("user_id") String user_id,
            @Path("id") String id,
            @Body CardTokenData data);
}
