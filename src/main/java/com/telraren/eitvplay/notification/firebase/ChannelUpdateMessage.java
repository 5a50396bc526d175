package com.telraren.eitvplay.notification.firebase;

/**
 * Tells of news on a channel; opening it opens that channel.
 */
public class ChannelUpdateMessage extends NotificationMessage {
    /**
     * Filled from the push's channelId field.
     */
    public String channelId;
}
