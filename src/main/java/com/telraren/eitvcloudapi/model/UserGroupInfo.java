package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * A user group (a subscription offer): its plans, trial, coupon rules and payment gateway.
 */
public class UserGroupInfo extends GeneralMediaInfo {
    /** The group's content. */
    public LinkedList<GeneralMediaInfo> medias;
    /**
     * This extends GeneralMediaInfo, so a group travels in Intents and every field added must be
     * Serializable.
     */
    public LinkedList<ChannelInfo> channels;
    public LinkedList<Category.CategoryInfo> categories;
    public boolean coupon;
    public boolean coupon_required;
    public boolean trial;
    public boolean trial_user;
    public int trial_days;
    public boolean subscribed;
    public boolean recurrent;
    public List<String> payment_methods;
    public PaymentGateway payment_gateway;
    /**
     * plans is an object that holds the list, so the JSON nests a plans array inside a plans key.
     */
    public Plans plans;

    public static class Plans implements Serializable {
        public LinkedList<PlanItem> plans;

        /**
         * Returns the parsed list itself, or null when the inner key is absent.
         */
        public List<PlanItem> getPlans() {
            return plans;
        }
    }

    public static class PlanItem implements Serializable {
        public String name;
        /**
         * price is a double, so sums of prices can show floating-point rounding.
         */
        public double price;

        public String getName() {
            return name;
        }
    }

    /**
     * The gateway that takes the payments: provider ("vindi", "iugu", "stripe", "pagseguro"),
     * its public key and the currency.
     */
    public static class PaymentGateway implements Serializable {
        public String provider;
        public String public_api_key;
        public String currency;
    }
}
