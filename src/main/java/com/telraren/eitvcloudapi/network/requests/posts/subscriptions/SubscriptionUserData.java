package com.telraren.eitvcloudapi.network.requests.posts.subscriptions;

/**
 * The body of subscribing to a user group or paying for a media: the payment method with either
 * the card token (and card holder) or the bank slip payer, the plan duration and a coupon.
 */
public class SubscriptionUserData {
    /** "card", "boleto" or "coupon". */
    public String payment_method;
    /** The gateway's card token, or "default" for the card already on file. */
    public String card_token;
    public String card_brand;
    public String card_last_4_digits;
    public CardHolder card_holder;
    public Payer payer;
    /**
     * A primitive, so an unset count is 0 rather than absent.
     */
    public int installments;
    public String duration;
    public String coupon;
    /** The PagSeguro sender hash. */
    public String sender_hash;
    public String reload;
}
