/*
 * Lets a user comment on a media, and reply to a comment, on top of the post list base. A row's
 * reply button stores that comment's id in replyTo. That id goes with the next post and is cleared
 * once a post succeeds, so one tap makes only the next sent comment a reply. Each new row is built
 * from the comment the server returns, not from the local text.
 */
package com.telraren.eitvplay.player.comments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMedia;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.CommentMediaResponse;
import com.telraren.eitvplay.utils.InstanceStyler;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The comments of a media: their count, the comments written here, each with a reply button, and
 * a field to write one (a reply while a comment is chosen).
 */
public class CommentsFragment extends PostListFragment {

    private GeneralMedia media;
    /**
     * Id of the comment the next post answers; null posts a top-level comment.
     */
    private String replyTo;

    public void setMedia(GeneralMedia media) {
        this.media = media;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // media must be set before the view is created, because its comment count fills the title.
        title.setText(getString(R.string.comments_title, media.info.comments));
        input.setHint(R.string.comment_hint);
        return view;
    }

    @Override
    protected Call post(String text, Callback callback) {
        return HttpRequester.commentMedia(callback, media.info.collection, media.info.id, text, replyTo);
    }

    @Override
    protected void onPosted(String text, Object reply) {
        final CommentMediaResponse.Comment comment = ((CommentMediaResponse) reply).comment;
        // The reply target and hint are reset only after success, so a failed reply keeps its
        // target for another try.
        input.setHint(R.string.comment_hint);
        replyTo = null;
        View row = getLayoutInflater().inflate(R.layout.comment_item, posts, false);
        TextView commentText = row.findViewById(R.id.comment_text);
        // A comment with a parent id goes through the reply format string; one without a parent
        // shows its text as is.
        commentText.setText(comment.parent_id == null ? comment.comment : getString(R.string.comment_reply_text, comment.comment));
        InstanceStyler.styleBodyText(commentText, getInstance());
        row.findViewById(R.id.comment_reply).setOnClickListener(v -> {
            replyTo = comment.id;
            input.setHint(getString(R.string.comment_reply_hint, comment.comment));
            input.requestFocus();
        });
        posts.addView(row);
    }
}
