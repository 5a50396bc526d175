/*
 * Base of the login dialogs that take an address. A click on send passes the trimmed text to the
 * subclass's send, whose request answers through this dialog's Retrofit callbacks. The button
 * stays disabled from the click until onResponse or onFailure, so a second click cannot start
 * another request meanwhile. On success the dialog closes and onSent gets the server's message;
 * otherwise the error stays under the field and the user may try again.
 */
package com.telraren.eitvplay.login;

import android.app.Activity;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;
import com.telraren.eitvplay.utils.InstanceStyler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A login dialog that asks for an e-mail address and sends one request with it. It closes when
 * the server accepts; the server's refusal shows under the field.
 */
abstract class EmailDialog extends AppCompatDialog implements Callback {

    /**
     * Subclasses use these to show messages with the instance's style.
     */
    protected final Activity activity;
    protected final Instance instance;
    private final AppCompatTextView title;
    private final CustomInputField emailField;
    private final AppCompatButton sendButton;

    /**
     * The layout is set before the views are looked up, so findViewById finds them; titleId is a
     * string resource.
     */
    EmailDialog(Activity activity, Instance instance, int titleId) {
        super(activity);
        this.activity = activity;
        this.instance = instance;
        setContentView(R.layout.login_email_dialog);
        title = findViewById(R.id.email_dialog_title);
        title.setText(titleId);
        emailField = findViewById(R.id.email_dialog_field);
        sendButton = findViewById(R.id.email_dialog_send);
        sendButton.setOnClickListener(v -> {
            // Disabling first and clearing the old error leaves the field showing only this
            // request's outcome.
            sendButton.setEnabled(false);
            emailField.setError(null);
            send(emailField.getText().trim());
        });
    }

    /** Sends the request for the address, with this dialog as its callback. */
    abstract void send(String email);

    /** The server accepted; message is its reply. */
    abstract void onSent(String message);

    /**
     * The constructor does not call this; it must be called separately for the dialog to take the
     * instance's colours.
     */
    public void applyStyle(Instance instance) {
        InstanceStyler.styleBackground(findViewById(R.id.email_dialog_layout), instance);
        InstanceStyler.styleBodyText(title, instance);
        InstanceStyler.styleInputField(emailField, instance);
        InstanceStyler.styleButton(sendButton, instance);
    }

    @Override
    public void onResponse(Call call, Response response) {
        sendButton.setEnabled(true);
        // A success whose body is not a DefaultStatusResponse counts as an error. The dialog is
        // dismissed before onSent, so ForgotPasswordDialog's message appears with this dialog
        // gone.
        if (response.isSuccessful() && response.body() instanceof DefaultStatusResponse) {
            dismiss();
            onSent(((DefaultStatusResponse) response.body()).message);
        } else {
            // The server's own error message when it can be parsed, else a generic string
            // resource.
            DefaultStatusResponse error = HttpRequester.parseDefaultError(response);
            emailField.setError(error != null ? error.message : activity.getString(R.string.error_try_again_later));
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // A request that got no reply, such as with no connection: the exception's message goes
        // under the field and the button is enabled again for a retry.
        sendButton.setEnabled(true);
        emailField.setError(t.getMessage());
    }
}
