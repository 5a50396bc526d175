/*
 * The dialog is its own Retrofit callback. OK sends the entered PIN and stays disabled until one
 * of the two callbacks runs. The answer either closes the dialog and tells the listener, or shows
 * the error line. Cancel finishes the whole activity, and setCancelable(false) makes that button
 * the only way out apart from an accepted PIN.
 */
package com.telraren.eitvplay.player.playback;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvplay.player.playback.base.PlayerFragmentListener;
import com.telraren.eitvplay.utils.InstanceStyler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks for the user's parental PIN before a protected item plays. The server checks the PIN and,
 * when it is right, unlocks protected items for the session; the listener then reloads the item.
 * A wrong PIN keeps the dialog open with an error; cancelling leaves the player.
 */
public class ParentalDialog extends AppCompatDialog implements Callback {

    private final PlayerFragmentListener listener;
    private final EditText pinField;
    private final TextView errorText;
    private final Button okButton;
    private final Button cancelButton;

    public ParentalDialog(final Activity activity, Instance instance, String assetName, PlayerFragmentListener listener) {
        super(activity);
        this.listener = listener;
        setTitle(R.string.parental_control);
        setContentView(R.layout.parental_dialog);
        // Back presses and outside taps do not dismiss, so the item cannot play without an
        // accepted PIN or leaving the activity.
        setCancelable(false);
        ((TextView) findViewById(R.id.parental_message)).setText(activity.getString(R.string.parental_message, assetName));
        pinField = findViewById(R.id.parental_pin);
        errorText = findViewById(R.id.parental_error);
        okButton = findViewById(R.id.parental_ok);
        cancelButton = findViewById(R.id.parental_cancel);
        okButton.setOnClickListener(v -> {
            // Disabling OK stops a second request while one is in flight; both callbacks enable it
            // again.
            okButton.setEnabled(false);
            // A previous error is hidden while the new PIN is being checked.
            errorText.setVisibility(View.GONE);
            HttpRequester.sendParentalPin(this, pinField.getText().toString());
        });
        cancelButton.setOnClickListener(v -> {
            dismiss();
            activity.finish();
        });
    }

    /**
     * Styling is separate from construction; until this is called, the buttons keep the layout's
     * look.
     */
    public void setInstance(Instance instance) {
        InstanceStyler.styleButton(okButton, instance);
        InstanceStyler.styleSecondaryButton(cancelButton, instance);
    }

    @Override
    public void onResponse(Call call, Response response) {
        okButton.setEnabled(true);
        // Success needs an HTTP 2xx, a DefaultStatusResponse body and that body's own success
        // flag; anything else, including another body type, counts as a wrong PIN.
        if (response.isSuccessful() && response.body() instanceof DefaultStatusResponse
                && ((DefaultStatusResponse) response.body()).isSuccessful()) {
            // The dialog is dismissed before the listener is notified, so it is gone when the item
            // reloads.
            dismiss();
            listener.onParentalUnblocked();
        } else {
            errorText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        okButton.setEnabled(true);
        // A network failure shows the same error as a wrong PIN.
        errorText.setVisibility(View.VISIBLE);
    }
}
