package com.telraren.eitvplay.player.playback.event;

/**
 * LiveEventFragment calls onRetryMedia from its refresh button.
 */
public interface LiveEventListener {

    void onStateChanged(boolean newConnectionState);

    /** The event is to be loaded again, to see whether it started. */
    void onRetryMedia();
}
