package com.telraren.eitvplay.player.playback.base;

import com.telraren.eitvplay.player.core.api.PlaybackListener;
import com.telraren.eitvplay.player.ui.PlayerController;

/**
 * The player screen as the player fragments, the player options and the parental dialog see it.
 */
public interface PlayerFragmentListener extends PlayerController, PlaybackListener {
    /** Loads the current item again. */
    void onRetryMedia();

    /** Starts playback of the current item again. */
    void onRetryPlayback();

    /** Shows the player options in place of the player. */
    void showPlayerOptions();

    /** The parental PIN was accepted. */
    void onParentalUnblocked();

    void onBackClicked();

    void onSignOut();

    /**
     * A close request from PlaybackListener is handled as the back button, so both leave the
     * player the same way.
     */
    @Override
    default void onCloseRequested() {
        onBackClicked();
    }
}
