/*
 * Receives SearchFragment's submit, result and failure events.
 */
package com.telraren.eitvplay.search;

import com.telraren.eitvcloudapi.model.Search;

public interface SearchListener {

    void onSearchFailed(Throwable t);
    void onSearchSubmitted();
    void onSearchResult(SearchQuery query, Search search);

}
