package com.telraren.eitvcloudapi.model;

import java.io.Serializable;
import java.util.Map;

/**
 * The description of a channel and of its live stream.
 */
public class ChannelInfo implements Serializable {
    /**
     * Serializable because UserGroupInfo, which travels in Intents, lists channels. Any field
     * added must be serializable too, or writing it fails.
     */
    public String id;
    public String name;
    public String collection;
    public String type;
    public String thumb_url;
    public String description;
    public String html_description;
    public String security;
    public Map<String, String> properties;

    public boolean live_linear;
    /** Encoded Panaccess settings of the stream; empty when the channel is not Panaccess. */
    public String live_stream_panaccess;
    public String live_stream_type;
    public String live_stream_media_type;
    public String live_stream_media_url;
}
