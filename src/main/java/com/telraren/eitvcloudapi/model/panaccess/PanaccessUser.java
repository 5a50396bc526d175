package com.telraren.eitvcloudapi.model.panaccess;

/**
 * The decoded Panaccess credentials of a user.
 */
public class PanaccessUser {
    /**
     * These are login secrets decoded from UserInfo; keep them out of logs.
     */
    public String username;
    public String password;
    public String key;
    public String pin;
}
