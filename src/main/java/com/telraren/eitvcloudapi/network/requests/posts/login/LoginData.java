/*
 * Login request body made of the login and password set by the constructor plus the inherited
 * DeviceInfo fields.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.model.user.DeviceInfo;
import com.google.gson.annotations.SerializedName;

public class LoginData extends DeviceInfo {
    @SerializedName("login")
    String login;

    @SerializedName("password")
    String password;

    public LoginData(String login, String password) {
        this.login = login;
        this.password = password;
    }
}
