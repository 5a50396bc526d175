package com.telraren.eitvcloudapi.network.requests.gets;

import com.telraren.eitvcloudapi.model.user.User;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Both paths start with a slash, so they ignore any path in the base URL.
 */
public interface UserRequest {
    /**
     * The logged user, named by the session rather than by the path.
     */
    @GET("/management/users/current.json")
    Call<User> get();

    /**
     * The logged user with the payment data kept for new subscriptions.
     */
    @GET("/management/users/current/payment_info.json")
    Call<User> getPaymentInfo();
}
