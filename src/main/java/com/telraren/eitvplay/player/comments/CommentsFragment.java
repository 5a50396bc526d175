package com.telraren.eitvplay.player.comments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMedia;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.CommentMediaResponse;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.ui.common.dialogs.DialogHelper;
import com.telraren.eitvplay.utils.InstanceStyler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The comments of a media: their count, the comments written here, each with a reply button, and
 * a field to write one (a reply while a comment is chosen). Only a logged-in user can write.
 */
public class CommentsFragment extends BaseFragment {

    private GeneralMedia media;
    private LinearLayout comments;
    private EditText input;
    private String replyTo;

    public void setMedia(GeneralMedia media) {
        this.media = media;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.comments_fragment, container, false);
        comments = rootView.findViewById(R.id.comments_list);
        input = rootView.findViewById(R.id.comment_input);
        TextView title = rootView.findViewById(R.id.comments_title);
        title.setText(getString(R.string.comments_title, media.info.comments));
        InstanceStyler.styleBodyText(title, getInstance());
        TextView send = rootView.findViewById(R.id.comment_send);
        InstanceStyler.styleButton(send, getInstance());
        if (getUser() == null) {
            rootView.findViewById(R.id.comment_input_layout).setVisibility(View.GONE);
        }
        send.setOnClickListener(v -> send(input.getText().toString().trim()));
        return rootView;
    }

    private void send(String text) {
        if (text.isEmpty()) {
            return;
        }
        httpCall = HttpRequester.commentMedia(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful() && response.body() instanceof CommentMediaResponse) {
                    addComment(((CommentMediaResponse) response.body()).comment);
                    input.setText("");
                    input.setHint(R.string.comment_hint);
                    replyTo = null;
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
        }, media.info.collection, media.info.id, text, replyTo);
    }

    private void addComment(final CommentMediaResponse.Comment comment) {
        View row = getLayoutInflater().inflate(R.layout.comment_item, comments, false);
        TextView text = row.findViewById(R.id.comment_text);
        text.setText(comment.parent_id == null ? comment.comment : getString(R.string.comment_reply_text, comment.comment));
        InstanceStyler.styleBodyText(text, getInstance());
        row.findViewById(R.id.comment_reply).setOnClickListener(v -> {
            replyTo = comment.id;
            input.setHint(getString(R.string.comment_reply_hint, comment.comment));
            input.requestFocus();
        });
        comments.addView(row);
    }

    private void showError(String message) {
        DialogHelper.showErrorMessage(getActivity(), getInstance(), message != null ? message : getString(R.string.general_fail_message));
    }
}
