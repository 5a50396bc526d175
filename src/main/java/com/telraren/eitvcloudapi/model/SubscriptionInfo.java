package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * A user's subscription to a user group, or rental/purchase of a media (TVOD).
 */
public class SubscriptionInfo implements Serializable {
    /**
     * Serializable because GeneralMediaInfo, which travels in Intents, holds one as
     * tvod_subscription. Every field added must be serializable too.
     */
    public String id;
    public String name;
    /** "paid", "pending", "canceled", "trial", ... */
    public String status;
    /** "UserGroup" or the media type for TVOD. */
    public String subscriptable_type;
    /** "rental", "purchase" or the plan's duration. */
    public String duration;
    /** "card", "boleto" or "coupon". */
    public String payment_method;
    public String card_last_digits;
    public String user_group_id;
    /** "yyyy-MM-dd". */
    public String current_period_end;
    public int trial_days;
    public boolean recurrent;
    /**
     * Each invoice maps only its url.
     */
    public LinkedList<Invoice> invoices;
    /** For a rental or purchase: the media it is for. */
    public GeneralMediaInfo media;

    public static class Invoice implements Serializable {
        public String url;
    }
}
