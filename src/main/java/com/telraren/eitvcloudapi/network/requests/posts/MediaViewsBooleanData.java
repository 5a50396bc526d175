package com.telraren.eitvcloudapi.network.requests.posts;

/**
 * A views report carrying one value for the action (a position or a duration).
 */
public class MediaViewsBooleanData {
    public String action;
    /**
     * A single value whose meaning is set by action. It defaults to 0 when the caller sets none.
     */
    public long data;
    /**
     * This class only flags a playlist. MediaViewsStringData names one by id instead.
     */
    public boolean with_playlist;

    public MediaViewsBooleanData(String action, long data, boolean with_playlist) {
        this.action = action;
        this.data = data;
        this.with_playlist = with_playlist;
    }
}
