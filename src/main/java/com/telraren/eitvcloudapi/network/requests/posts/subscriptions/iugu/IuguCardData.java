package com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu;

/**
 * The card as Iugu tokenizes it; the card form fills it.
 */
public class IuguCardData {
}
