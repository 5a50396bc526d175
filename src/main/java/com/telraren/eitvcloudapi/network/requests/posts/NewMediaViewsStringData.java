package com.telraren.eitvcloudapi.network.requests.posts;

/**
 * A views report with the played and total time, for a media watched inside the named playlist.
 */
public class NewMediaViewsStringData {
    public String action;
    public long played;
    public long time;
    /**
     * This names the playlist by id. NewMediaViewsBooleanData only flags one with with_playlist.
     */
    public String playlist_id;

    public NewMediaViewsStringData(String action, long played, long time, String playlist_id) {
        this.action = action;
        this.played = played;
        this.time = time;
        this.playlist_id = playlist_id;
    }
}
