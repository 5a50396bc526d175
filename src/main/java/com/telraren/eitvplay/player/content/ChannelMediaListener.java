package com.telraren.eitvplay.player.content;

import com.telraren.eitvcloudapi.model.ChannelInfo;

/**
 * Has one method, loadChannel; index is the channel's position in the guide.
 */
public interface ChannelMediaListener {

    /**
     * Switches the player to the channel, the index-th of the guide.
     */
    void loadChannel(ChannelInfo channelInfo, int index);
}
