package com.telraren.eitvplay.player.playback.base;

import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.player.core.api.PlayerControl;
import com.telraren.eitvplay.player.core.view.MediaPlayerView;

/**
 * A fragment that plays in the media container of the player screen (the HLS player, the web
 * player). The screen drives it through PlayerControl; the view statistics read it as a
 * MediaPlayerView.
 */
public abstract class PlayerFragment extends BaseFragment implements MediaPlayerView, PlayerControl {

    /**
     * Passes straight to onOrientationChanged. A player with no controls of its own can leave that
     * empty.
     */
    public void setOrientation(int orientation, int systemUiVisibility) {
        onOrientationChanged(orientation, systemUiVisibility);
    }

    /** Shows the controls held back until a forced-order playlist unlocks the next item. */
    public void refreshControls() {
        revealTimeBar();
    }

    @Override
    public boolean isLiveStream() {
        // Answered by isLive. The web player always reports false.
        return isLive();
    }

    /** The tag the player screen adds this fragment under. */
    public String getFragmentTag() {
        return getClass().getName();
    }

    /**
     * The server refuses the views of this account (HTTP 429): playback stops and the screen shows
     * the player options in place of the player.
     */
    @Override
    public void onTooManyRequests() {
        // Playback stops first. If the activity is not a PlayerFragmentListener, nothing else
        // happens and no options are shown.
        stop();
        if (getActivity() instanceof PlayerFragmentListener) {
            ((PlayerFragmentListener) getActivity()).showPlayerOptions();
        }
    }
}
