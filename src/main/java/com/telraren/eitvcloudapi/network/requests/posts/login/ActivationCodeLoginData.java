package com.telraren.eitvcloudapi.network.requests.posts.login;

/**
 * The code shown on the screen, polled until a user activates it on another device.
 */
public class ActivationCodeLoginData {
    /**
     * The same code is sent on every poll. Nothing here changes it.
     */
    public String code;

    public ActivationCodeLoginData(String code) {
        this.code = code;
    }
}
