package com.telraren.eitvcloudapi.model;

import java.util.LinkedList;

/**
 * The channels of the multi-channel programme guide.
 */
public class Guide {
    /**
     * Only the channels come here; each channel's programmes come from requestChannelGuide.
     */
    public LinkedList<ChannelInfo> list;
}
