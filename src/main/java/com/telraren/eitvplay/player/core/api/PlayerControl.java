package com.telraren.eitvplay.player.core.api;

/**
 * Control of a player fragment by the player screen and the cast session.
 */
public interface PlayerControl {
    /** Position in ms. */
    long getCurrentTime();

    /** Duration in ms. */
    long getDuration();

    /**
     * positionMs uses the same milliseconds as getCurrentTime and getDuration.
     */
    void seek(long positionMs);

    boolean isLive();

    void pause();

    void stop();

    void setFullscreen(boolean fullscreen);

    /** Shows or hides the progress of a cast session that is loading the item. */
    void setCastLoading(boolean loading);

    /** Playback moved to a cast device (its name given) or came back to this device. */
    void onCastStateChanged(boolean isCasting, String deviceName);

    /** Shows the time bar that was held back. */
    void revealTimeBar();

    /** The screen rotated; systemUiVisibility holds the system UI flags it now uses. */
    void onOrientationChanged(int orientation, int systemUiVisibility);
}
