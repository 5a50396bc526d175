package com.telraren.eitvcloudapi.network.requests.posts;

/**
 * A views report with the played and total time, for a media watched outside a playlist or inside
 * one (with_playlist), and for channel programmes.
 */
public class NewMediaViewsBooleanData {
    public String action;
    /**
     * The played time and the total time are separate fields, unlike the single data value of
     * MediaViewsBooleanData.
     */
    public long played;
    /**
     * The total time is reported beside played. Both are longs and default to 0.
     */
    public long time;
    public boolean with_playlist;

    public NewMediaViewsBooleanData(String action, long played, long time, boolean with_playlist) {
        this.action = action;
        this.played = played;
        this.time = time;
        this.with_playlist = with_playlist;
    }
}
