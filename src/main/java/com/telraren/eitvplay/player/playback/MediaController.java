package com.telraren.eitvplay.player.playback;

/**
 * A panel that follows the item being played.
 */
public interface MediaController {
    /** A new item was loaded. */
    void refresh();
}
