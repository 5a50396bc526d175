package com.telraren.eitvcloudapi.model;

/**
 * One donation of the user; value is in cents, status "paid", "pending" or "expired".
 */
public class Donation {
    public String name;
    public String status;
    /**
     * Example: a value of 2590 stands for 25.90.
     */
    public long value;
}
