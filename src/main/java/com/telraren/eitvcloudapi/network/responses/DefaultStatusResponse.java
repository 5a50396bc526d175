package com.telraren.eitvcloudapi.network.responses;

/**
 * The usual reply of an action: a status ("success" or "error") and a message for the user. An
 * error reply about a login also says whether the account's e-mail is verified.
 */
public class DefaultStatusResponse {
    public String status;
    public String message;
    /**
     * False both when the server says unverified and when the field is absent.
     */
    public boolean verified;

    /**
     * Whether the server reports the action as done ("success").
     */
    public boolean isSuccessful() {
        // Comparing from the literal keeps a null status from throwing; a null status reads as
        // failure.
        return "success".equals(status);
    }
}
