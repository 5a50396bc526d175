/*
 * Lists channels from one of three sources, chosen in addFirstRows in this order: a
 * ChannelInfoList with its pagination, a list of channel ids fetched one request at a time, or
 * nothing, which gives an empty list. Each row added keeps its ChannelInfo in channels, so a
 * picked row can be mapped back by id. In id mode every reply or failure starts the next request,
 * so rows appear in id order and a failed id is skipped.
 */
package com.telraren.eitvplay.screens.channel;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.ChannelInfoList;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.media.list.BrowseListFragment;
import com.telraren.eitvplay.screens.base.interfaces.MediaItemListener;
import com.telraren.eitvplay.ui.media.adapter.BaseInstanceAdapter;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A list of channels: a page of the channel list, paged on with load more, or the channels of
 * the given ids, fetched one after another. With channel navigation they show as a grid of
 * cards. A picked channel goes to the listener.
 */
public class ChannelListFragment extends BrowseListFragment implements MediaItemListener {

    private ChannelInfoList channelInfoList;
    private List<String> channelIds;
    private ChannelItemListener channelItemListener;
    private boolean channelNavigation;
    /**
     * The ChannelInfo behind each row shown, in the order added; onMediaClick searches it by id.
     */
    private final List<ChannelInfo> channels = new LinkedList<>();
    /**
     * Index of the next id to request in channelIds; it only grows, by one per request.
     */
    private int nextChannelId;

    public void setChannelInfoList(ChannelInfoList channelInfoList) {
        this.channelInfoList = channelInfoList;
    }

    public void setChannelIds(List<String> channelIds) {
        this.channelIds = channelIds;
    }

    public void setChannelItemListener(ChannelItemListener channelItemListener) {
        this.channelItemListener = channelItemListener;
    }

    public void setChannelNavigation(boolean channelNavigation) {
        this.channelNavigation = channelNavigation;
    }

    @Override
    protected BaseInstanceAdapter createAdapter() {
        BaseInstanceAdapter adapter = new BaseInstanceAdapter(getInstance(), getHostActivity(), false, true, null);
        if (getInstance().instanceInfo.channelInfo != null) {
            adapter.setTitle(getInstance().instanceInfo.channelInfo.title);
        }
        adapter.setChannelMode(channelNavigation);
        adapter.setItemListener(this);
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // With channel navigation the list is a two-column grid; otherwise the base class's layout
        // manager is used.
        return channelNavigation ? new GridLayoutManager(getContext(), 2) : super.createLayoutManager();
    }

    @Override
    protected void addFirstRows() {
        // Cleared so that a new first fill does not keep channels from an earlier one.
        channels.clear();
        if (channelInfoList != null) {
            pagination = channelInfoList.pagination;
            addChannels(channelInfoList.list);
        } else if (channelIds != null && !channelIds.isEmpty()) {
            nextChannelId = 0;
            requestNextChannel();
        } else {
            addChannels(null);
        }
    }

    @Override
    protected void requestPage(int page) {
        HttpRequester.requestChannelList(this, page);
    }

    private void requestNextChannel() {
        // Ends the chain once every id has been asked for. With ids a, b, c: a is requested and
        // the index becomes 1, its reply requests b (2), then c (3), and the next reply finds 3
        // equal to the size and stops.
        if (nextChannelId < channelIds.size()) {
            HttpRequester.requestChannel(this, channelIds.get(nextChannelId++), 1, 1, false);
        }
    }

    /** Each channel is listed as a row of its name and picture. */
    private void addChannels(List<ChannelInfo> channelInfos) {
        // Each row's ChannelInfo is stored in channels in the same step that adds the row.
        List<GeneralMediaInfo> rows = new LinkedList<>();
        if (channelInfos != null) {
            for (ChannelInfo channelInfo : channelInfos) {
                GeneralMediaInfo row = new GeneralMediaInfo();
                row.id = channelInfo.id;
                row.name = channelInfo.name;
                row.thumb_url = channelInfo.thumb_url;
                channels.add(channelInfo);
                rows.add(row);
            }
        }
        addRows(rows);
    }

    @Override
    public void onMediaClick(GeneralMediaInfo row) {
        for (ChannelInfo channelInfo : channels) {
            // Channels picked here are passed on with isAdult false; a duplicate id calls the
            // listener once per match.
            if (channelInfo.id.equals(row.id) && channelItemListener != null) {
                channelItemListener.onChannelClick(channelInfo, false);
            }
        }
    }

    @Override
    public void onCategoryClick(Category.CategoryInfo categoryInfo) {
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful() && response.body() instanceof ChannelInfoList) {
            ChannelInfoList page = (ChannelInfoList) response.body();
            // A page of the channel list replaces the pagination and appends its channels; a
            // single Channel reply appends only that channel's info.
            pagination = page.pagination;
            addChannels(page.list);
        } else if (response.isSuccessful() && response.body() instanceof Channel) {
            addChannels(Collections.singletonList(((Channel) response.body()).channelInfo));
        }
        // The chain goes on only in id mode, after any reply, including one that was not
        // successful.
        if (channelIds != null && channelInfoList == null) {
            requestNextChannel();
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // A failed request also moves on to the next id, so one failure does not stop the rest.
        if (channelIds != null && channelInfoList == null) {
            requestNextChannel();
        }
    }
}
