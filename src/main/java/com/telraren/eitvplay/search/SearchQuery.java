package com.telraren.eitvplay.search;

/**
 * A search over the whole app for a keyword.
 */
public class SearchQuery {
    /**
     * The word searched for; CategorySearchQuery narrows it to some categories.
     */
    public String keyword;
}
