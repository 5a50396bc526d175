package com.telraren.eitvcloudapi.model;

/**
 * Paging state of a list reply: the page that was returned and whether it is the last one.
 */
public class Pagination {
    public int current;
    /**
     * While last is false, the page after current can be asked for.
     */
    public boolean last;
}
