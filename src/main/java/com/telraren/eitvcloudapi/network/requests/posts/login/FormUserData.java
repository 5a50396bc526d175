/*
 * Gson model for the user fields of a sign-up form; each field maps to the snake_case JSON key in
 * its annotation.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

import com.telraren.eitvcloudapi.network.requests.posts.PropertiesAttributes;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class FormUserData {
    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("email")
    @Expose
    public String email;

    /**
     * The confirmation fields travel as separate keys next to email and password, and nothing here
     * checks that they match.
     */
    @SerializedName("email_confirmation")
    @Expose
    public String email_confirmation;

    @SerializedName("password")
    @Expose
    public String password;

    @SerializedName("password_confirmation")
    @Expose
    public String password_confirmation;

    @SerializedName("cpf")
    @Expose
    public String cpf;

    @SerializedName("permission")
    @Expose
    public String permission;

    @SerializedName("language")
    @Expose
    public String language;

    /**
     * Each map key becomes a JSON object key that holds a serialized PropertiesAttributes value.
     */
    @SerializedName("properties_attributes")
    @Expose
    public Map<String, PropertiesAttributes> properties_attributes;
}
