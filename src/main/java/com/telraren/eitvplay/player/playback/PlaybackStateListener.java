package com.telraren.eitvplay.player.playback;

/**
 * Playback state of the player fragment, reported to the player screen.
 */
public interface PlaybackStateListener {
    void onPlaybackStarted();

    void onPlaybackPaused();

    /** The item is loaded and ready to play. */
    void onPlaybackPrepared();

    void onPlaybackFinished();

    /**
     * error: a description of the failure. The web player passes the web view's description.
     */
    void onPlaybackError(String error);
}
