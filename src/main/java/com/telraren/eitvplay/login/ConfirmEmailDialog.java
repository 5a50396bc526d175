package com.telraren.eitvplay.login;

import android.app.Activity;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;

/**
 * Confirm e-mail: the server sends the confirmation e-mail again to the new account with the
 * address typed in; the login callback is told once it is sent.
 */
public class ConfirmEmailDialog extends EmailDialog {

    private final LoginCallback callback;

    public ConfirmEmailDialog(Activity activity, Instance instance, LoginCallback callback) {
        super(activity, instance, R.string.confirm_email_title);
        this.callback = callback;
    }

    @Override
    void send(String email) {
        // This dialog is the request's callback, so the reply comes to EmailDialog.onResponse.
        HttpRequester.resendVerificationCode(this, email);
    }

    @Override
    void onSent(String message) {
        // The server's message is not shown; only the login callback is told.
        callback.onEmailConfirmed();
    }
}
