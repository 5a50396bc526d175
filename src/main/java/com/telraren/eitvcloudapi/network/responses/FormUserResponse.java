package com.telraren.eitvcloudapi.network.responses;

/**
 * The reply of a sign-up; isSuccessful() tells whether the account was created.
 */
public class FormUserResponse extends DefaultStatusResponse {
}
