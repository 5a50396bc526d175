/*
 * Builds the home screen from the Home given by setHome, which must be set before the view is
 * created because onCreateView reads it directly. showRow fills two horizontal rows, then a child
 * GeneralMediaListFragment gets the whole media list as its cache. This fragment is the item
 * listener for both rows and for that list, so every pick comes through onMediaClick. onMediaClick
 * routes each pick by its collection.
 */
package com.telraren.eitvplay.userinterface.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Home;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.media.list.GeneralMediaListFragment;
import com.telraren.eitvplay.screens.base.interfaces.MediaItemListener;
import com.telraren.eitvplay.screens.channel.ChannelItemListener;
import com.telraren.eitvplay.screens.usergroup.UserGroupListener;
import com.telraren.eitvplay.ui.media.adapter.BaseInstanceAdapter;
import com.telraren.eitvplay.ui.media.adapter.GridMediaAdapter;
import com.telraren.eitvplay.utils.InstanceStyler;

import java.util.LinkedList;
import java.util.List;

/**
 * The home: its first four media as featured cards, its channels, and below them the other media
 * in a grid that pages on (GeneralMediaListFragment drops the four it shows here). A picked item
 * goes to the listener of what it is: a channel, a user group or a media.
 */
public class HomeFragment extends BaseFragment implements MediaItemListener {

    /**
     * Math.min keeps subList in range: ten medias give subList(0, 4), two give subList(0, 2), none
     * gives an empty row.
     */
    private static final int FEATURED_COUNT = 4;

    private Home home;
    private MediaItemListener mediaItemListener;
    private ChannelItemListener channelItemListener;
    private UserGroupListener userGroupListener;
    /**
     * Created once and kept, so a view built again reuses the same list fragment and the settings
     * it was given.
     */
    private GeneralMediaListFragment mediaListFragment;

    public void setHome(Home home) {
        this.home = home;
    }

    public void setMediaItemListener(MediaItemListener mediaItemListener) {
        this.mediaItemListener = mediaItemListener;
    }

    public void setChannelItemListener(ChannelItemListener channelItemListener) {
        this.channelItemListener = channelItemListener;
    }

    public void setUserGroupListener(UserGroupListener userGroupListener) {
        this.userGroupListener = userGroupListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_layout, container, false);
        InstanceStyler.styleBackground(rootView, getInstance());
        // A missing list becomes empty, so its row hides instead of failing.
        List<GeneralMediaInfo> medias = home.medias != null ? home.medias : new LinkedList<>();
        List<GeneralMediaInfo> channels = home.channels != null ? home.channels : new LinkedList<>();

        showRow(R.id.home_featured_list, new GridMediaAdapter(getInstance(), getHostActivity(), false, true, null),
                medias.subList(0, Math.min(FEATURED_COUNT, medias.size())));
        BaseInstanceAdapter channelAdapter = new BaseInstanceAdapter(getInstance(), getHostActivity(), false, true, null);
        // Channel mode is set before items are added, so the row lays them out as channels.
        channelAdapter.setChannelMode(true);
        showRow(R.id.home_channel_list, channelAdapter, channels);
        TextView channelsTitle = rootView.findViewById(R.id.home_channels_title);
        InstanceStyler.styleBodyText(channelsTitle, getInstance());
        // The title hides together with an empty channel row.
        channelsTitle.setVisibility(channels.isEmpty() ? View.GONE : View.VISIBLE);

        // The setters run only on first creation; later views only attach the kept fragment again.
        if (mediaListFragment == null) {
            mediaListFragment = new GeneralMediaListFragment();
            mediaListFragment.setInstance(getInstance());
            mediaListFragment.setUser(getUser());
            mediaListFragment.setGridMode(true);
            // The full list goes in, featured medias included.
            mediaListFragment.setCachedMediaList(medias);
            mediaListFragment.setItemListener(this);
        }
        // replace, not add, so building the view again does not stack a second list into the
        // container.
        getChildFragmentManager().beginTransaction().replace(R.id.home_media_list, mediaListFragment).commit();
        return rootView;
    }

    /**
     * Adds the items one by one, routes clicks here, and hides the list when it has no items.
     */
    private void showRow(int listId, BaseInstanceAdapter adapter, List<GeneralMediaInfo> items) {
        RecyclerView list = rootView.findViewById(listId);
        list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        for (GeneralMediaInfo item : items) {
            adapter.addItem(item);
        }
        adapter.setItemListener(this);
        list.setAdapter(adapter);
        list.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Channels and user groups listed among the media open as such; only their id and name are
     * known here.
     */
    @Override
    public void onMediaClick(GeneralMediaInfo mediaInfo) {
        // A channel picked while no channel listener is set falls through to the media listener as
        // a plain media. A user group does the same.
        if ("channels".equals(mediaInfo.collection) && channelItemListener != null) {
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.id = mediaInfo.id;
            channelInfo.name = mediaInfo.name;
            channelItemListener.onChannelClick(channelInfo, false);
        } else if ("user_groups".equals(mediaInfo.collection) && userGroupListener != null) {
            UserGroupInfo userGroupInfo = new UserGroupInfo();
            userGroupInfo.id = mediaInfo.id;
            userGroupInfo.name = mediaInfo.name;
            // No second argument is known here, so null is passed.
            userGroupListener.onUserGroupClick(userGroupInfo, null);
        } else if (mediaItemListener != null) {
            mediaItemListener.onMediaClick(mediaInfo);
        }
    }

    @Override
    public void onCategoryClick(Category.CategoryInfo categoryInfo) {
        // Categories always go to the media listener, when one is set.
        if (mediaItemListener != null) {
            mediaItemListener.onCategoryClick(categoryInfo);
        }
    }
}
