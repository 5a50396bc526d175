/*
 * Retrofit interface that removes a user through a POST rather than a DELETE, with the id in the
 * path and a RemoveUserData body.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RemoveUserRequest {
    @POST("/management/users/{id}/remove.json")
    Call<DefaultStatusResponse> removeUser(@Path("id") String id, @Body RemoveUserData removeUserData);
}
