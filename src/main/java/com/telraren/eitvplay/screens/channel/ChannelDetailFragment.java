/*
 * Fills one page from the Channel, which must be set before the view is made: name, description,
 * an optional HTML description in a child web view, a restricted notice or a watch button, and one
 * list. The list holds the channel's media, then its quizzes, then its sub-channels. Picks come
 * back to this class through onMediaClick: a sub-channel row starts a request whose reply in
 * onResponse goes to channelItemListener, and any other row goes to mediaItemListener. hasAccess
 * is passed unchanged to the watch click, the sub-channel request and its callback.
 */
package com.telraren.eitvplay.screens.channel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvcloudapi.model.SubChannelInfo;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.screens.base.interfaces.MediaItemListener;
import com.telraren.eitvplay.ui.media.adapter.BaseInstanceAdapter;
import com.telraren.eitvplay.userinterface.html.HtmlNavigationListener;
import com.telraren.eitvplay.userinterface.html.WebViewFragment;
import com.telraren.eitvplay.util.CryptoUtils;
import com.telraren.eitvplay.utils.InstanceStyler;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A channel that is not played at once: its name and description, whether the user may watch it,
 * and its media, quizzes and sub-channels. hasAccess is the adult-content flag the channel was
 * opened with; it is passed on to what is opened from here.
 */
public class ChannelDetailFragment extends BaseFragment implements MediaItemListener, Callback {

    /**
     * Marks the rows built for sub-channels in their collection field, so that onMediaClick can
     * tell them from media and quizzes.
     */
    private static final String SUB_CHANNEL = "subchannels";

    private Channel channel;
    private MediaItemListener mediaItemListener;
    private HtmlNavigationListener htmlCallback;
    private ChannelItemListener channelItemListener;
    private boolean hasAccess;
    private UserGroupInfo userGroupInfo;

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public void setMediaItemListener(MediaItemListener mediaItemListener) {
        this.mediaItemListener = mediaItemListener;
    }

    public void setHtmlCallback(HtmlNavigationListener htmlCallback) {
        this.htmlCallback = htmlCallback;
    }

    public void setChannelItemListener(ChannelItemListener channelItemListener) {
        this.channelItemListener = channelItemListener;
    }

    public void setHasAccess(boolean hasAccess) {
        this.hasAccess = hasAccess;
    }

    public void setUserGroupInfo(UserGroupInfo userGroupInfo) {
        this.userGroupInfo = userGroupInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.channel_detail_layout, container, false);
        InstanceStyler.styleBackground(rootView, getInstance());
        // The channel's info is read right away here, so setChannel must have been called before
        // the view is created.
        final ChannelInfo channelInfo = channel.channelInfo;
        TextView name = rootView.findViewById(R.id.channel_detail_name);
        TextView description = rootView.findViewById(R.id.channel_detail_description);
        name.setText(channelInfo.name);
        description.setText(channelInfo.description);
        InstanceStyler.styleBodyText(name, getInstance());
        InstanceStyler.styleBodyText(description, getInstance());

        // The web view is added only for a non-empty HTML description, and its container is made
        // visible only then.
        if (channelInfo.html_description != null && !channelInfo.html_description.isEmpty()) {
            WebViewFragment htmlFragment = new WebViewFragment();
            htmlFragment.setInstance(getInstance());
            htmlFragment.setListener(htmlCallback);
            htmlFragment.setHtmlContent(channelInfo.html_description);
            // The HTML fragment goes into the child fragment manager, so it is placed inside this
            // fragment's own view.
            getChildFragmentManager().beginTransaction().replace(R.id.channel_detail_html, htmlFragment).commit();
            rootView.findViewById(R.id.channel_detail_html).setVisibility(View.VISIBLE);
        }

        // A restricted channel tells so; a live one the user may watch offers to play it.
        boolean restricted = CryptoUtils.isRestricted(channel.restricted, true, channelInfo.security, getUser(), userGroupInfo);
        rootView.findViewById(R.id.channel_detail_restricted).setVisibility(restricted ? View.VISIBLE : View.GONE);
        TextView watchButton = rootView.findViewById(R.id.channel_detail_watch);
        InstanceStyler.styleButton(watchButton, getInstance());
        watchButton.setVisibility(!restricted && channelInfo.live_linear ? View.VISIBLE : View.GONE);
        watchButton.setOnClickListener(v -> {
            if (channelItemListener != null) {
                // The click passes on the channel's info with the hasAccess flag this page was
                // opened with.
                channelItemListener.onChannelClick(channelInfo, hasAccess);
            }
        });

        BaseInstanceAdapter adapter = new BaseInstanceAdapter(getInstance(), getHostActivity(), false, false, null);
        // Rows are added in a fixed order: media first, then quizzes, then sub-channels.
        addItems(adapter, channel.medias);
        addItems(adapter, channel.quizzes);
        if (channel.subchannels != null) {
            for (SubChannelInfo subChannelInfo : channel.subchannels) {
                // A sub-channel becomes a row holding only its id, its name and the SUB_CHANNEL
                // marker.
                GeneralMediaInfo row = new GeneralMediaInfo();
                row.id = subChannelInfo.id;
                row.name = subChannelInfo.name;
                row.collection = SUB_CHANNEL;
                adapter.addItem(row);
            }
        }
        // This fragment is the listener, so sub-channel rows are caught before anything reaches
        // mediaItemListener.
        adapter.setItemListener(this);
        RecyclerView list = rootView.findViewById(R.id.channel_detail_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);
        return rootView;
    }

    /**
     * Appends the items in list order; a null list adds nothing.
     */
    private static void addItems(BaseInstanceAdapter adapter, List<GeneralMediaInfo> items) {
        if (items != null) {
            for (GeneralMediaInfo item : items) {
                adapter.addItem(item);
            }
        }
    }

    /** A sub-channel is fetched first, then handed to the channel listener. */
    @Override
    public void onMediaClick(GeneralMediaInfo mediaInfo) {
        if (SUB_CHANNEL.equals(mediaInfo.collection)) {
            // Asks for page 1 of the sub-channel under this channel's id; the reply is handled in
            // onResponse.
            HttpRequester.requestSubChannel(this, channel.channelInfo.id, mediaInfo.id, 1, hasAccess);
        } else if (mediaItemListener != null) {
            mediaItemListener.onMediaClick(mediaInfo);
        }
    }

    @Override
    public void onCategoryClick(Category.CategoryInfo categoryInfo) {
        // Category picks are only forwarded; this page handles none itself.
        if (mediaItemListener != null) {
            mediaItemListener.onCategoryClick(categoryInfo);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Only a SubChannel reply is passed on, and only when a channel listener is set; anything
        // else is dropped.
        if (response.isSuccessful() && response.body() instanceof SubChannel && channelItemListener != null) {
            channelItemListener.onSubChannelClick((SubChannel) response.body(), hasAccess);
        }
    }

    /**
     * A failed sub-channel request is ignored, so the tap has no visible effect.
     */
    @Override
    public void onFailure(Call call, Throwable t) {
    }
}
