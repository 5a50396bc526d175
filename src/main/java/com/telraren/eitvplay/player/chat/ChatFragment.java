package com.telraren.eitvplay.player.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.ui.common.dialogs.DialogHelper;
import com.telraren.eitvplay.utils.InstanceStyler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The chat of a live event: the messages sent from here, and a field to send one. Only a
 * logged-in user can write.
 */
public class ChatFragment extends BaseFragment {

    private GeneralMediaInfo mediaInfo;
    private LinearLayout messages;
    private EditText input;

    public void setMediaInfo(GeneralMediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.chat_fragment, container, false);
        messages = rootView.findViewById(R.id.chat_messages);
        input = rootView.findViewById(R.id.chat_input);
        TextView send = rootView.findViewById(R.id.chat_send);
        InstanceStyler.styleButton(send, getInstance());
        if (getUser() == null) {
            rootView.findViewById(R.id.chat_input_layout).setVisibility(View.GONE);
        }
        send.setOnClickListener(v -> send(input.getText().toString().trim()));
        return rootView;
    }

    private void send(final String message) {
        if (message.isEmpty()) {
            return;
        }
        httpCall = HttpRequester.postChatMessage(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    TextView row = new AppCompatTextView(messages.getContext());
                    row.setText(getString(R.string.chat_message, getUser().userInfo.name, message));
                    InstanceStyler.styleBodyText(row, getInstance());
                    messages.addView(row);
                    input.setText("");
                } else {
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
        }, mediaInfo.id, message);
    }

    private void showError(String message) {
        DialogHelper.showErrorMessage(getActivity(), getInstance(), message != null ? message : getString(R.string.general_fail_message));
    }
}
