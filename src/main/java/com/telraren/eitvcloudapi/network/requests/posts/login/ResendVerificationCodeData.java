/*
 * Request body that carries the email to resend the verification code to.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

public class ResendVerificationCodeData {
    public String email;

    public ResendVerificationCodeData(String email) {
        this.email = email;
    }
}
