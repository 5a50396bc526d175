package com.telraren.eitvcloudapi.model;

/**
 * The reply for one of the user's rentals/purchases.
 */
public class TvOdInfoId {
    /**
     * The key is tvod, and it holds a SubscriptionInfo.
     */
    public SubscriptionInfo tvod;
}
