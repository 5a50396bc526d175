package com.telraren.eitvplay.ui.view;

import com.telraren.eitvcloudapi.model.instance.Instance;

/**
 * What a screen is told while it loads content: every BaseActivity is one.
 */
public interface BaseView {
    void onInstanceChanged(Instance instance);

    void onLoadingStarted();

    void onLoadingFinished();

    void onConnectionError();

    void onRefreshRequested();

    /** The server no longer accepts the session. */
    void onSessionExpired();
}
