package com.telraren.eitvcloudapi.model.user;

/**
 * The device fields sent with every login and sign-up: the device id and the push token.
 */
public class DeviceInfo {
    /**
     * Gson leaves a null id or token out of the JSON it writes.
     */
    public String device_id;
    public String device_token;
}
