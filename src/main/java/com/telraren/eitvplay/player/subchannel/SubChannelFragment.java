/*
 * Shows a sub-channel's media by handing its medias list to MediaListFragment's setMediaList.
 */
package com.telraren.eitvplay.player.subchannel;

import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvplay.player.content.MediaListFragment;

/**
 * The media of a sub-channel.
 */
public class SubChannelFragment extends MediaListFragment {

    /**
     * subChannel must not be null; its medias field is passed straight to setMediaList.
     */
    public void setSubChannel(SubChannel subChannel) {
        setMediaList(subChannel.medias);
    }
}
