/*
 * Request body that carries the text of one chat message.
 */
package com.telraren.eitvcloudapi.network.requests.posts.chat;

public class ChatData {
    public String message;

    public ChatData(String message) {
        this.message = message;
    }
}
