package com.telraren.eitvcloudapi.network.responses;

/**
 * The reply of posting a comment: the comment as the server keeps it.
 */
public class CommentMediaResponse {
    /**
     * Null when the reply carries no comment object.
     */
    public Comment comment;

    public static class Comment {
        public String id;
        public String comment;
        public String parent_id;
    }
}
