package com.telraren.eitvplay.player.content;

import com.telraren.eitvcloudapi.model.Channel;

/**
 * The media of the channel being played.
 */
public class ChannelMediaFragment extends MediaListFragment {

    /**
     * Shows channel.medias and replaces any list set before.
     */
    public void setChannel(Channel channel) {
        setMediaList(channel.medias);
    }
}
