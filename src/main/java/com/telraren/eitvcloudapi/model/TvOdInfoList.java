package com.telraren.eitvcloudapi.model;

/**
 * A page of the user's rentals and purchases.
 */
public class TvOdInfoList {
}
