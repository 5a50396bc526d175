package com.telraren.eitvcloudapi.network.responses;

/**
 * The reply of reactivating a cancelled subscription.
 */
public class ReactivateSubscriptionResponse extends DefaultStatusResponse {
}
