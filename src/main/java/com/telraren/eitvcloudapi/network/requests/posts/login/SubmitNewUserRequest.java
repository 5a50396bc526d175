package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.network.responses.FormUserResponse;

import g.MultipartBody;
import g.RequestBody;

import i.Call;
import i.q.Body;
import i.q.Multipart;
import i.q.POST;
import i.q.Part;
import i.q.PartMap;

import java.util.Map;

public interface SubmitNewUserRequest {

    /**
     * A plain JSON sign-up with no photo.
     */
    @POST("/management/users.json")
    Call<FormUserResponse> submitNewUser(@Body FormUser user);



    /**
     * A multipart sign-up: each field is a part named in the user[...] form. The properties map
     * keys must follow the same form to be nested under user. The photo is sent as a raw part.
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
