package com.telraren.eitvcloudapi.network.requests.posts.comments;

/**
 * A reply: the comment answered is named by parent_id.
 */
public class CommentDataReply extends CommentData {
    /**
     * Sent beside comment in the same body. A reply adds only this field.
     */
    public String parent_id;

    public CommentDataReply(String comment, String parent_id) {
        super(comment);
        this.parent_id = parent_id;
    }
}
