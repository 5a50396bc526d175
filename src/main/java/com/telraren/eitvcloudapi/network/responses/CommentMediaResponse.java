package com.telraren.eitvcloudapi.network.responses;

/**
 * The reply of posting a comment.
 */
public class CommentMediaResponse {
}
