/*
 * Request body carrying a comment's text; replies extend it with parent_id.
 */
package com.telraren.eitvcloudapi.network.requests.posts.comments;

public class CommentData {
    public String comment;

    public CommentData(String comment) {
        this.comment = comment;
    }
}
