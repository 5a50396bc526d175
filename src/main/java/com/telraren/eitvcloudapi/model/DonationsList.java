package com.telraren.eitvcloudapi.model;

import java.util.LinkedList;

/**
 * A page of the user's donations.
 */
public class DonationsList {
    public LinkedList<Donation> list;
    /**
     * While pagination.last is false, a further page can be asked for.
     */
    public Pagination pagination;
}
