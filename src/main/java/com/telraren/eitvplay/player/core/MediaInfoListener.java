package com.telraren.eitvplay.player.core;

/**
 * Told when the info of a newly requested item is in place.
 */
public interface MediaInfoListener {
    /**
     * Called once the info of the new item is set, so it can be read.
     */
    void onMediaInfoCreated();
}
