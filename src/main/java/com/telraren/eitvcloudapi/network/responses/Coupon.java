package com.telraren.eitvcloudapi.network.responses;

/**
 * A coupon the server accepted.
 */
public class Coupon {
    /**
     * The code as the server accepted it. With discount 20, a price of 50.00 comes to 40.00.
     */
    public String code;
    /** The percentage taken off the price. */
    public int discount;
}
