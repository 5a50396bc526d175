/*
 * Request body that adds a social user record, serialized under the "user" key, to the inherited
 * DeviceInfo fields.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.model.user.DeviceInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FormSocialUser extends DeviceInfo {
    @SerializedName("user")
    @Expose
    public SocialUserData user;
}
