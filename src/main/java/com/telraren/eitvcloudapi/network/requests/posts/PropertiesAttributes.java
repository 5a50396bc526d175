package com.telraren.eitvcloudapi.network.requests.posts;

/**
 * The value given for one of the instance's custom profile fields; the map that holds it is keyed
 * by the field.
 */
public class PropertiesAttributes {
    /**
     * Has no constructor, so it stays null until the caller sets it.
     */
    public String value;
}
