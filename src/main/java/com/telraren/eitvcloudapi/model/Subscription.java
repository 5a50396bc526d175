package com.telraren.eitvcloudapi.model;

/**
 * The reply for one subscription.
 */
public class Subscription {
    /**
     * info is null when the reply lacks that key.
     */
    public SubscriptionInfo info;
}
