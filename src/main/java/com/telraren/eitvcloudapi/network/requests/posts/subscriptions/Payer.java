package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

/**
 * The payer of a bank slip (boleto), as the bank slip form fills it.
 */
public class Payer {
}
