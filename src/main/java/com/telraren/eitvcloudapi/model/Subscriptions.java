package com.telraren.eitvcloudapi.model;

import java.util.LinkedList;

/**
 * One page of a user's subscriptions.
 */
public class Subscriptions {
    /**
     * The key here is subscriptions, not list as in the other pages.
     */
    public LinkedList<SubscriptionInfo> subscriptions;
    public Pagination pagination;
}
