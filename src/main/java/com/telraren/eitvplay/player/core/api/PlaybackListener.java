package com.telraren.eitvplay.player.core.api;

import com.telraren.eitvplay.player.playback.PlaybackStateListener;
import com.telraren.eitvplay.player.playback.PlaybackStatsListener;

/**
 * Events of the HLS player. They reach the player screen as its playback state and statistics
 * callbacks; the events without such a callback are ignored unless a listener overrides them.
 */
public interface PlaybackListener extends PlaybackStateListener, PlaybackStatsListener {
    /**
     * Each default forwards to the matching state or stats callback, so listeners only need to
     * implement those.
     */
    default void onPlaying() {
        onPlaybackStarted();
    }

    default void onPaused() {
        onPlaybackPaused();
    }

    default void onCompleted() {
        onPlaybackFinished();
    }

    /** positionMs: the player position; percent: how much of the item has been watched. */
    default void onProgress(long positionMs, int percent) {
        // Both values are passed on unchanged.
        onViewProgress(positionMs, percent);
    }

    default void onError(String error) {
        onPlaybackError(error);
    }

    /**
     * These events have no state or stats counterpart and are ignored unless overridden.
     */
    default void onSeekProcessed() {
    }

    default void onControlsVisibilityChanged(boolean visible) {
    }

    /** A remote "stop" command stopped playback. */
    default void onStopped() {
    }

    /** A remote "close" command asks to leave the player. */
    default void onCloseRequested() {
    }
}
