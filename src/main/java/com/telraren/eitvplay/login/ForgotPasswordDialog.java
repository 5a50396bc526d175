package com.telraren.eitvplay.login;

import android.app.Activity;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.ui.common.dialogs.DialogHelper;

/**
 * Forgot password: the server e-mails the account with the address typed in a way to choose a new
 * password.
 */
public class ForgotPasswordDialog extends EmailDialog {

    public ForgotPasswordDialog(Activity activity, Instance instance) {
        super(activity, instance, R.string.forgot_password_title);
    }

    @Override
    void send(String email) {
        // The reply comes to EmailDialog.onResponse, which dismisses this dialog before onSent.
        HttpRequester.resetPassword(this, email);
    }

    @Override
    void onSent(String message) {
        // The server's reply text is shown to the user exactly as it arrives.
        DialogHelper.showMessage(activity, instance, message);
    }
}
