/*
 * Shows the results of a search as a media list with an optional channel section, built on
 * GeneralMediaListFragment. It is given a query, a prefetched first result, or both. onCreateView
 * either shows the given result or fetches page 1 for the query, and later pages come from the
 * load-more button or reload. searchPage maps the query subclass to the matching category, channel
 * or keyword request. onResponse feeds each returned page into the lists and keeps its pagination
 * for the next request.
 */
package com.telraren.eitvplay.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.Search;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.media.list.GeneralMediaListFragment;

import retrofit2.Call;
import retrofit2.Response;

public class SearchResultsFragment extends GeneralMediaListFragment {
    private Search searchResult;
    private SearchQuery searchQuery;
    private TextView channelTitle;

    /**
     * Same dispatch as the search panel's, but for any page; CategorySearchQuery and
     * ChannelSearchQuery are tested before the plain keyword fallback.
     */
    private Call searchPage(int page) {
        Call call;
        if (searchQuery instanceof CategorySearchQuery) {
            CategorySearchQuery categoryQuery = (CategorySearchQuery) searchQuery;
            call = HttpRequester.searchCategories(this, categoryQuery.keyword, categoryQuery.categoryIds, page);
        } else if (searchQuery instanceof ChannelSearchQuery) {
            ChannelSearchQuery channelQuery = (ChannelSearchQuery) searchQuery;
            call = HttpRequester.searchChannels(this, channelQuery.keyword, channelQuery.channelId, page);
        } else {
            call = HttpRequester.search(this, this.searchQuery.keyword, page);
        }
        return call;
    }

    /**
     * No pagination yet means no page has been loaded, so no further page is offered.
     */
    private boolean hasMorePages() {
        if (pagination == null) {
            return false;
        }
        return !pagination.last;
    }

    @Override
    public void onBottomReached() {
        super.onBottomReached();
    }

    @Override
    public void reload() {
        // Drops the idle adapters and starts again at page 1 with the same query.
        clearIdleAdapters();
        progressBar.setVisibility(View.VISIBLE);
        setHttpCall(searchPage(1));
    }

    // ----------------------------------------------------------------- //
    // OVERRIDDEN FRAGMENT METHODS                                       //
    // ----------------------------------------------------------------- //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setSourceType(1);
        String search = searchQuery != null ? searchQuery.keyword : "";
        // The header is the search-by text followed by the keyword, with an empty keyword when no
        // query is set.
        setSearchKeyword(String.format("%s %s", this.getString(R.string.search_by), search));
        EitvApplication.log(SearchResultsFragment.class.getSimpleName(), "onCreateView - Searched text: " + search);

        rootView = super.onCreateView(inflater, container, savedInstanceState);
        channelTitle = rootView.findViewById(R.id.general_channel_title);

        // Without a prefetched result page 1 is fetched now, when there is a query to fetch it
        // for; otherwise the given result is shown as is. With neither, the list stays empty.
        if (searchResult == null && searchQuery != null) {
            setHttpCall(searchPage(1));
            noDataText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (searchResult != null) {
            // A view created again (its pagination set by then) finds these results, and the pages
            // loaded since, in its kept adapters, so they are added only the first time.
            boolean added = pagination != null;
            if (!added) {
                updateMediaList(searchResult.medias);
            }
            pagination = searchResult.pagination;

            if (searchResult.channels != null) {
                // The channel section title comes from the current instance's channel label, not
                // from the result.
                String channelName = EitvApplication.getInstance().getCurrentInstance().instanceInfo.channelInfo.title;
                channelTitle.setText(channelName);
                channelTitle.setVisibility(View.VISIBLE);
                if (!added) {
                    updateChannelList(searchResult.channels);
                }
            } else {
                channelTitle.setVisibility(View.GONE);
            }

            // "No data" (and no channel title) only when neither media nor channels were found.
            if (searchResult.medias.size() == 0 && (searchResult.channels == null || searchResult.channels.isEmpty())) {
                noDataText.setVisibility(View.VISIBLE);
                channelTitle.setVisibility(View.GONE);
            } else {
                noDataText.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
        }
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchQuery == null) {
                    // prevents this action when search is not configured yet
                    return;
                }
                if (hasMorePages()) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Asks for the page after the last loaded one, e.g. current 2 requests page 3;
                    // on the last page the click does nothing.
                    setHttpCall(searchPage(pagination.current + 1));
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchResult != null) {
            // The result's media list is emptied before the reference is dropped.
            searchResult.medias.clear();
        }
        searchResult = null;
    }
    // ----------------------------------------------------------------- //

    public void setSearchQuery(SearchQuery query) {
        this.searchQuery = query;
    }

    public void setSearchResult(Search result) {
        this.searchResult = result;
    }

    @Override
    public void onResponse(Call httpCall, Response response) {
        if (response.isSuccessful()) {
            if (response.body() instanceof Search) {
                // Each reply replaces the stored result and pagination, so the next load-more asks
                // for the page after this one.
                searchResult = ((Search) response.body());
                updateMediaList(searchResult.medias);
                pagination = searchResult.pagination;

                if (searchResult.channels != null) {
                    updateChannelList(searchResult.channels);
                }

                // "No data" is shown only when this page has no media and is not hidden again
                // here; channels are added only when the reply includes them.
                if (searchResult.medias.size() == 0) {
                    noDataText.setVisibility(View.VISIBLE);
                }
            }
        }
        // The spinner is hidden after every reply, successful or not.
        progressBar.setVisibility(View.GONE);
    }
}
