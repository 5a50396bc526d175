package com.telraren.eitvplay.ui.common.listeners;

import com.telraren.eitvcloudapi.model.instance.Instance;

/**
 * Told how a SessionHandler's check goes: the instance first, then one of onUserLoggedIn,
 * onLoginRequired or onSessionError.
 */
public interface SessionListener {
    /**
     * The hooks with default bodies are optional; only the three outcomes must be implemented.
     */
    default void onSessionCheckStarted() {
    }

    default void onSessionCheckFinished() {
    }

    default void onInstanceLoaded(Instance instance) {
    }

    void onLoginRequired();

    void onUserLoggedIn();

    void onSessionError();
}
