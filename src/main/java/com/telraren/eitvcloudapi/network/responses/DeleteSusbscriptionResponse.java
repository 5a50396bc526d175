package com.telraren.eitvcloudapi.network.responses;

/**
 * The reply of cancelling a subscription.
 */
public class DeleteSusbscriptionResponse extends DefaultStatusResponse {
}
