package com.telraren.eitvplay.player.core.view;

/**
 * What the view statistics read from the player that plays the current item.
 */
public interface MediaPlayerView {
    /**
     * Read by the view statistics together with the position and duration below.
     */
    boolean isLiveStream();

    /** Position in ms. */
    long getCurrentTime();

    /** Duration in ms. */
    long getDuration();

    /** The server refused a views report with HTTP 429. */
    void onTooManyRequests();
}
