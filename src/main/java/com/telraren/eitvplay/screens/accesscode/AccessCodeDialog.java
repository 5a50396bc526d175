/*
 * Sends the trimmed text of the code field to the server and gets the reply in onResponse or
 * onFailure, since this class is the request's callback. The setters must run before onCreateView,
 * because the styling and the cancel button's visibility read instance and fromLogin there. While
 * a request is pending the OK button is disabled, and every outcome enables it again. An accepted
 * code dismisses the dialog when it is shown as one and then goes to the callback; a rejected one
 * shows its error under the field.
 */
package com.telraren.eitvplay.screens.accesscode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.AccessCode;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;
import com.telraren.eitvplay.utils.InstanceStyler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Redeems an access code with the server and hands the accepted code to the callback. Shown as a
 * dialog from the login screen, which it can be closed back to, or as a screen of its own.
 */
public class AccessCodeDialog extends DialogFragment implements Callback {

    private Instance instance;
    private User user;
    private DialogCallback callback;
    /**
     * Only when this is set is a cancel button shown, and that button only dismisses.
     */
    private boolean fromLogin;
    private CustomInputField codeField;
    private AppCompatButton okButton;

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    public void setFromLogin(boolean fromLogin) {
        this.fromLogin = fromLogin;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.access_code_dialog, container, false);
        AppCompatTextView label = layout.findViewById(R.id.access_code_label);
        AppCompatButton cancelButton = layout.findViewById(R.id.access_code_cancel_btn);
        codeField = layout.findViewById(R.id.access_code_field);
        okButton = layout.findViewById(R.id.access_code_ok_btn);
        InstanceStyler.styleBackground(layout, instance);
        InstanceStyler.styleBodyText(label, instance);
        InstanceStyler.styleInputField(codeField, instance);
        InstanceStyler.styleButton(okButton, instance);
        InstanceStyler.styleSecondaryButton(cancelButton, instance);
        cancelButton.setVisibility(fromLogin ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(v -> dismiss());
        okButton.setOnClickListener(v -> {
            // Disabled until the reply arrives, so a second tap cannot send another request; the
            // previous error is cleared before the new try.
            okButton.setEnabled(false);
            codeField.setError(null);
            HttpRequester.validateAccessCode(this, codeField.getText().trim());
        });
        return layout;
    }

    @Override
    public void onResponse(Call call, Response response) {
        okButton.setEnabled(true);
        if (response.isSuccessful() && response.body() instanceof AccessCode) {
            // Only a fragment shown as a dialog dismisses itself; shown as a screen it is left in
            // place, and the callback is still told.
            if (getShowsDialog()) {
                dismiss();
            }
            if (callback != null) {
                callback.onAccessCodeValidated((AccessCode) response.body());
            }
        } else {
            // Any other reply shows the message of the parsed error, or the generic try-again text
            // when no error can be parsed.
            DefaultStatusResponse error = HttpRequester.parseDefaultError(response);
            codeField.setError(error != null ? error.message : getString(R.string.error_try_again_later));
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        okButton.setEnabled(true);
        // A network failure shows the exception's message on the field.
        codeField.setError(t.getMessage());
    }
}
