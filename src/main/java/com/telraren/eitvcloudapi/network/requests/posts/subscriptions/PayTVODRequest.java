package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

import com.telraren.eitvcloudapi.network.responses.PayTVODMediaResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Shares the body class of group subscriptions. The collection and id name the media being paid
 * for.
 */
public interface PayTVODRequest {
    /**
     * Rents or buys one media; the body says which (duration) and how it is paid.
     */
    @POST("{collection}/{id}/payments.json")
    Call<PayTVODMediaResponse> pay(
            @Path("collection") String media_collection,
            @Path("id") String id,
            @Body SubscriptionUserData data);
}
