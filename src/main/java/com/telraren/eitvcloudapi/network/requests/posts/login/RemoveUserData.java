package com.telraren.eitvcloudapi.network.requests.posts.login;

/**
 * The password confirms a removal unless use_password is false (accounts made by a social login).
 */
public class RemoveUserData {
    public String password;
    /**
     * When false, password is still sent as given, null included.
     */
    public boolean use_password;

    public RemoveUserData(String password, boolean use_password) {
        this.password = password;
        this.use_password = use_password;
    }
}
