/*
 * Retrofit interface with two ways to create a user on the management path: a serialized FormUser
 * body, or a multipart form that also carries a photo. Both parse a FormUserResponse.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.network.responses.FormUserResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import java.util.Map;

public interface SubmitNewUserRequest {

    @POST("/management/users.json")
    Call<FormUserResponse> submitNewUser(@Body FormUser user);



    /**
     * The part names use bracketed keys such as user[name], matching the nested "user" object that
     * FormUser sends. Property entries are added under their own map keys, and the photo part is
     * added as given.
     */
    @Multipart
    @POST("/management/users.json")
    Call<FormUserResponse> submitNewUserWithImage(@Part("user[name]") RequestBody name,
                                                      @Part("user[email]") RequestBody email,
                                                      @Part("user[email_confirmation]") RequestBody emailConf,
                                                      @Part("user[password]") RequestBody password,
                                                      @Part("user[password_confirmation]") RequestBody passwordConf,
                                                      @Part("user[language]") RequestBody lang,
                                                      @PartMap Map<String, RequestBody> properties,
                                                      @Part MultipartBody.Part photo);

}
