/*
 * Three buttons forward to the PlayerFragmentListener: retry restarts playback, and back and
 * sign-out go to their own handlers. The listener must be set before any tap, because the lambdas
 * call it without a check.
 */
package com.telraren.eitvplay.player.playback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telraren.aztvplay.R;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.player.playback.base.PlayerFragmentListener;
import com.telraren.eitvplay.utils.InstanceStyler;

import android.widget.Button;

/**
 * The player options shown in place of a player that the server stopped: retry, go back, or sign
 * out (which frees this account's screen).
 */
public class PlayerProgressFragment extends BaseFragment {

    private PlayerFragmentListener listener;

    public void setListener(PlayerFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * The class name is the same for every instance, so each one is added under the same tag.
     */
    public String getFragmentTag() {
        return PlayerProgressFragment.class.getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.player_progress_fragment, container, false);
        Button retry = rootView.findViewById(R.id.player_options_retry);
        retry.setOnClickListener(v -> listener.onRetryPlayback());
        rootView.findViewById(R.id.player_options_back).setOnClickListener(v -> listener.onBackClicked());
        rootView.findViewById(R.id.player_options_sign_out).setOnClickListener(v -> listener.onSignOut());
        // Only retry takes the instance's primary button style; back and sign-out keep the
        // layout's look.
        InstanceStyler.styleButton(retry, getInstance());
        return rootView;
    }
}
