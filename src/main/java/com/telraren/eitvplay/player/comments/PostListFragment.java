/*
 * Base for the screens that send short texts and list the ones sent. onCreateView finds the title,
 * list and input, and subclasses adjust them after calling super. The send button trims the input
 * and hands it to the subclass's post, and the call is kept in the inherited httpCall. On success
 * the input is cleared and onPosted receives the text and parsed body. Otherwise an error dialog
 * shows the server's message, or a general one.
 */
package com.telraren.eitvplay.player.comments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.ui.common.dialogs.DialogHelper;
import com.telraren.eitvplay.utils.InstanceStyler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The texts sent from here (chat messages, comments) with a field to send one: the base of the
 * chat and the comments. Only a logged-in user can write; a refused post shows the server's message.
 */
public abstract class PostListFragment extends BaseFragment {

    /**
     * These are filled in onCreateView, so subclasses may use them only after super.onCreateView
     * returns.
     */
    protected TextView title;
    protected LinearLayout posts;
    protected EditText input;

    /** Sends the text; the reply of the server comes to onPosted. */
    protected abstract Call post(String text, Callback callback);

    protected abstract void onPosted(String text, Object reply);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.post_list_fragment, container, false);
        title = rootView.findViewById(R.id.post_title);
        posts = rootView.findViewById(R.id.post_list);
        input = rootView.findViewById(R.id.post_input);
        TextView send = rootView.findViewById(R.id.post_send);
        InstanceStyler.styleBodyText(title, getInstance());
        InstanceStyler.styleButton(send, getInstance());
        // A guest never sees the input or the send button, so send runs only for a logged-in user.
        if (getUser() == null) {
            rootView.findViewById(R.id.post_input_layout).setVisibility(View.GONE);
        }
        send.setOnClickListener(v -> send(input.getText().toString().trim()));
        return rootView;
    }

    private void send(final String text) {
        // Whitespace-only input, such as three spaces, trims to empty and sends nothing.
        if (text.isEmpty()) {
            return;
        }
        httpCall = post(text, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // The reply may arrive after the fragment left its activity; getString and the
                // dialog need an attached fragment, so the reply is dropped.
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    input.setText("");
                    // The input is cleared before onPosted and only on success, so text that
                    // failed to post stays in the field.
                    onPosted(text, response.body());
                } else {
                    // When the error body does not parse, this gives null and showError falls back
                    // to the general failure message.
                    DefaultStatusResponse error = HttpRequester.parseDefaultError(response);
                    showError(error != null ? error.message : null);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (isAdded()) {
                    showError(null);
                }
            }
        });
    }

    private void showError(String message) {
        DialogHelper.showErrorMessage(getActivity(), getInstance(), message != null ? message : getString(R.string.general_fail_message));
    }
}
