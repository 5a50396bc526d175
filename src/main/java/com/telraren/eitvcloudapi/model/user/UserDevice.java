package com.telraren.eitvcloudapi.model.user;

/**
 * The body that registers this device for push notifications under a user.
 */
public class UserDevice extends DeviceInfo {

    /**
     * HttpRequester.registerUserDevice uses this empty constructor and fills the fields one by
     * one.
     */
    public UserDevice() {
    }

    public UserDevice(String device_id, String device_token) {
        this.device_id = device_id;
        this.device_token = device_token;
    }
}
