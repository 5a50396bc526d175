package com.telraren.eitvcloudapi.model;

import java.util.LinkedList;

/**
 * One page of the channel list.
 */
public class ChannelInfoList {
    public LinkedList<ChannelInfo> list;
    /**
     * While pagination.last is false, a further channel page can be asked for.
     */
    public Pagination pagination;
}
