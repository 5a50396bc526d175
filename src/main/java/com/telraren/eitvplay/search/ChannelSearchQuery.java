package com.telraren.eitvplay.search;

/**
 * Search query restricted to a specific channel.
 */
public class ChannelSearchQuery extends SearchQuery {
    /**
     * Id of the channel to search; a channel search is issued only when this is non-null.
     */
    public String channelId;
}
