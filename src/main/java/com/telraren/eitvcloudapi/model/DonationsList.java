package com.telraren.eitvcloudapi.model;

/**
 * A page of the user's donations.
 */
public class DonationsList {
}
