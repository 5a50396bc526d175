/*
 * Request body that carries the email of the account whose password is reset.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

public class ResetPasswordData {
    public String email;

    public ResetPasswordData(String email) {
        this.email = email;
    }
}
