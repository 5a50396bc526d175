package com.telraren.eitvplay.screens.channel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.ChannelInfoList;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Pagination;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.screens.base.interfaces.MediaItemListener;
import com.telraren.eitvplay.ui.media.adapter.BaseInstanceAdapter;
import com.telraren.eitvplay.ui.media.listener.MediaListListener;
import com.telraren.eitvplay.utils.InstanceStyler;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A list of channels: a page of the channel list, paged on with load more, or the channels of
 * the given ids, fetched one after another. With channel navigation they show as a grid of
 * cards. A picked channel goes to the listener.
 */
public class ChannelListFragment extends BaseFragment implements MediaItemListener, MediaListListener, Callback {

    private ChannelInfoList channelInfoList;
    private List<String> channelIds;
    private ChannelItemListener channelItemListener;
    private boolean channelNavigation;
    private final List<ChannelInfo> channels = new LinkedList<>();
    private int nextChannelId;
    private Pagination pagination;
    private BaseInstanceAdapter adapter;
    private View loadMoreButton;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.browse_list_layout, container, false);
        InstanceStyler.styleBackground(rootView, getInstance());
        loadMoreButton = rootView.findViewById(R.id.browse_load_more);
        loadMoreButton.setOnClickListener(v -> {
            loadMoreButton.setVisibility(View.GONE);
            HttpRequester.requestChannelList(this, pagination.current + 1);
        });
        adapter = new BaseInstanceAdapter(getInstance(), getHostActivity(), false, true, null);
        if (getInstance() != null && getInstance().instanceInfo.channelInfo != null) {
            adapter.setTitle(getInstance().instanceInfo.channelInfo.title);
        }
        adapter.setChannelMode(channelNavigation);
        adapter.setItemListener(this);
        adapter.setListListener(this);
        RecyclerView list = rootView.findViewById(R.id.browse_list);
        list.setLayoutManager(channelNavigation ? new GridLayoutManager(getContext(), 2) : new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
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
        return rootView;
    }

    private void requestNextChannel() {
        if (nextChannelId < channelIds.size()) {
            HttpRequester.requestChannel(this, channelIds.get(nextChannelId++), 1, 1, false);
        }
    }

    /** Each channel is listed as a row of its name and picture. */
    private void addChannels(List<ChannelInfo> channelInfos) {
        if (channelInfos != null) {
            for (ChannelInfo channelInfo : channelInfos) {
                GeneralMediaInfo row = new GeneralMediaInfo();
                row.id = channelInfo.id;
                row.name = channelInfo.name;
                row.thumb_url = channelInfo.thumb_url;
                channels.add(channelInfo);
                adapter.addItem(row);
            }
        }
        if (adapter.getMediaCount() == 0) {
            adapter.showEmptyState();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBottomReached() {
        loadMoreButton.setVisibility(pagination != null && !pagination.last ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMediaClick(GeneralMediaInfo row) {
        for (ChannelInfo channelInfo : channels) {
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
            pagination = page.pagination;
            addChannels(page.list);
        } else if (response.isSuccessful() && response.body() instanceof Channel) {
            addChannels(Collections.singletonList(((Channel) response.body()).channelInfo));
        }
        if (channelIds != null && channelInfoList == null) {
            requestNextChannel();
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (channelIds != null && channelInfoList == null) {
            requestNextChannel();
        }
    }
}
