package com.telraren.eitvcloudapi.network.responses;

/**
 * The reply of renting or buying a media.
 */
public class PayTVODMediaResponse {
    /**
     * A missing field reads as false, so only an explicit true means done.
     */
    public boolean success;
}
