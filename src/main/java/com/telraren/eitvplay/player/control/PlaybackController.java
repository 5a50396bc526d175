package com.telraren.eitvplay.player.control;

/**
 * A remote playback session (a cast device) that may be playing instead of the local player.
 */
public interface PlaybackController {
    /**
     * True while the remote session plays in place of the local player.
     */
    boolean isActive();
}
