/*
 * Gson model for signing in or registering through a social provider. It holds an access token and
 * a provider name, plus optional version, language, permission and property fields, on top of the
 * inherited DeviceInfo fields.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.model.user.DeviceInfo;
import com.telraren.eitvcloudapi.network.requests.posts.PropertiesAttributes;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class SocialUserData extends DeviceInfo {
    @SerializedName("access_token")
    @Expose
    public String access_token;

    @SerializedName("provider")
    @Expose
    public String provider;

    @SerializedName("version")
    @Expose
    public String version;

    @SerializedName("language")
    @Expose
    public String language;

    @SerializedName("permission")
    @Expose
    public String permission;

    @SerializedName("properties_attributes")
    @Expose
    public Map<String, PropertiesAttributes> properties_attributes;

    /**
     * Only the token and the provider are set here; the other public fields stay null until a
     * caller assigns them.
     */
    public SocialUserData(String access_token, String provider) {
        this.access_token = access_token;
        this.provider = provider;
    }
}
