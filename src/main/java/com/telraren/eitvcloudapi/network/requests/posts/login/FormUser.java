/*
 * Request body that pairs the inherited DeviceInfo fields with a form user record serialized under
 * the "user" key.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.model.user.DeviceInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FormUser extends DeviceInfo {
    @SerializedName("user")
    @Expose
    public FormUserData user;
}
