package com.telraren.eitvplay.search;

/**
 * Search query restricted to some categories.
 */
public class CategorySearchQuery extends SearchQuery {
    /**
     * Ids of the categories to search, separated by commas.
     */
    public String categoryIds;
}
