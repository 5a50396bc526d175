package com.telraren.eitvcloudapi.model.user;

import java.io.Serializable;

/**
 * The account of a user.
 */
public class UserInfo implements Serializable {
    /**
     * Serializable because User holds it; any field added must be Serializable too.
     */
    public String id;
    public String name;
    public String email;
    public String language;
    public String thumb_url;
    /** "publisher", "admin", ... */
    public String permission;
    public String payment_card_last_4_digits;
    /** Encoded Panaccess credentials; empty when the user has none. */
    public String panaccess;
    public boolean facebook;
    public boolean google;
}
