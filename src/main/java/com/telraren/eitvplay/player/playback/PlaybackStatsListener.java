package com.telraren.eitvplay.player.playback;

/**
 * Viewing progress of the current item.
 */
public interface PlaybackStatsListener {
    /** position: the player position in ms; percent: how much of the item has been watched. */
    void onViewProgress(long position, int percent);
}
