package com.telraren.eitvcloudapi.model;

import java.util.LinkedList;

/**
 * A page of the user's rentals and purchases.
 */
public class TvOdInfoList {
    /**
     * No pagination is mapped here, though requestTvOdsUser sends a page option.
     */
    public LinkedList<SubscriptionInfo> list;
}
