/*
 * Shows the chat of a live item on top of the post list base. It hides the title, sends each
 * message to the chat endpoint of the media set through setMediaInfo, and after a successful post
 * appends a plain text row built from the logged-in user's name and the sent text.
 */
package com.telraren.eitvplay.player.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.player.comments.PostListFragment;
import com.telraren.eitvplay.utils.InstanceStyler;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The chat of a live event: the messages sent from here, and a field to send one.
 */
public class ChatFragment extends PostListFragment {

    /**
     * Must be set before the first send, because post reads its id.
     */
    private GeneralMediaInfo mediaInfo;

    public void setMediaInfo(GeneralMediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The chat has no heading, while the comments use the same view for their count.
        title.setVisibility(View.GONE);
        input.setHint(R.string.chat_hint);
        return view;
    }

    @Override
    protected Call post(String text, Callback callback) {
        return HttpRequester.postChatMessage(callback, mediaInfo.id, text);
    }

    @Override
    protected void onPosted(String text, Object reply) {
        TextView row = new AppCompatTextView(posts.getContext());
        // The row is built from the user's name and the local text, and the server reply is
        // ignored. getUser is present because the base hides the input row for a guest when the
        // view is created.
        row.setText(getString(R.string.chat_message, getUser().userInfo.name, text));
        InstanceStyler.styleBodyText(row, getInstance());
        posts.addView(row);
    }
}
