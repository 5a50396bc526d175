package com.telraren.eitvcloudapi.model.panaccess;

/**
 * The decoded Panaccess settings of a channel.
 */
public class PanaccessChannel {
    /**
     * serviceId is the only setting mapped from the decoded channel data.
     */
    public String serviceId;
}
