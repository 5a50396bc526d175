package com.telraren.eitvplay.player.info;

import java.util.Map;

/**
 * What the info panel of a playlist or a channel shows; numMedia is -1 for a channel.
 */
public class PlaylistDetails {
    public final String name;
    public final String collection;
    /**
     * -1 for a channel. The panel shows the item count only when this is zero or more.
     */
    public final int numMedia;
    public final String description;
    public final String htmlDescription;
    /**
     * May be null. The panel then shows no properties.
     */
    public final Map<String, String> properties;

    public PlaylistDetails(String name, String collection, int numMedia, String description, String htmlDescription,
                           Map<String, String> properties) {
        this.name = name;
        this.collection = collection;
        this.numMedia = numMedia;
        this.description = description;
        this.htmlDescription = htmlDescription;
        this.properties = properties;
    }
}
