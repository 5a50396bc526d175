package com.telraren.eitvcloudapi.network.requests.posts;

/**
 * A views report carrying one value for the action, for a media watched inside the named playlist.
 */
public class MediaViewsStringData {
    public String action;
    public long data;
    /**
     * This names the playlist, where MediaViewsBooleanData only flags one. A null id is passed as
     * given.
     */
    public String playlist_id;

    public MediaViewsStringData(String action, long data, String playlist_id) {
        this.action = action;
        this.data = data;
        this.playlist_id = playlist_id;
    }
}
