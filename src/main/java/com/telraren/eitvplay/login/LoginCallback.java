package com.telraren.eitvplay.login;

import com.telraren.eitvcloudapi.model.instance.Instance;

/**
 * Told by the login screen's dialogs what they did.
 */
public interface LoginCallback {
    /** The confirmation e-mail was sent. */
    void onEmailConfirmed();

    void onInstanceReceived(Instance instance);
}
