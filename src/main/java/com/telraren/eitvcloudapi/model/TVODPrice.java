package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

/**
 * The price of renting ("rental") or buying ("purchase") one media.
 */
public class TVODPrice implements Serializable {
    /**
     * Serializable because GeneralMediaInfo, which is sent in Intents, holds two of these.
     */
    public String tvod_type;
    /** Whether a coupon may be applied to this price. */
    public boolean coupon;
    public double price;
    public UserGroupInfo.PaymentGateway payment_gateway;
}
