package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.vindi;

/**
 * The card as Vindi registers it as a payment profile; the card form fills it.
 */
public class VindiTokenRequestData {
}
