package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

import com.telraren.eitvcloudapi.network.responses.PagSeguroSessionIdResponse;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Both calls are POSTs without a body. The group variant is fixed to user_groups, while the TVOD
 * variant takes the collection. Retrofit leaves out a null tvod_type.
 */
public interface PagSeguroSessionRequest {

    /**
     * A PagSeguro session for paying a subscription to the group.
     */
    @POST("user_groups/{id}/pagseguro_session.json")
    Call<PagSeguroSessionIdResponse> newSession(@Path("id") String id);

    /**
     * A PagSeguro session for renting or buying one media; the TVOD type goes in the query.
     */
    @POST("{collection}/{id}/pagseguro_session.json")
    Call<PagSeguroSessionIdResponse> newSessionTVOD(
            @Path("collection") String media_collection,
            @Path("id") String id,
            @Query("tvod_type") String tvod_type);
}
