package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.network.responses.Coupon;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Because the collection is a path segment, one method serves groups and media. Retrofit leaves
 * out a null tvod_type.
 */
public interface CouponRequest {
    /**
     * The coupon, when the server accepts it for the user group or media; the TVOD type (null for
     * a group) goes in the query.
     */
    @GET("{collection}/{id}/coupons/{code}.json")
    Call<Coupon> get(
            @Path("collection") String collection,
            @Path("id") String id,
            @Path("code") String code,
            @Query("tvod_type") String tvod_type);
}
