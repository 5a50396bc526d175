package com.telraren.eitvplay.screens.channel;

import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.SubChannel;

/**
 * Told when a channel, a sub-channel or one of a sub-channel's media is picked. isAdult: the user
 * confirmed adult content.
 */
public interface ChannelItemListener {
    /**
     * ChannelListFragment always passes false here, while ChannelDetailFragment passes its
     * hasAccess.
     */
    void onChannelClick(ChannelInfo channelInfo, boolean isAdult);

    void onSubChannelClick(SubChannel subChannel, boolean isAdult);

    void onSubChannelMediaClick(SubChannel subChannel, GeneralMediaInfo mediaInfo, boolean isAdult);
}
