package com.telraren.eitvplay.login;

import com.telraren.eitvcloudapi.network.requests.posts.login.SocialUserData;

/**
 * Where the login screen goes next; the activity hosting LoginFragment decides.
 */
public interface LoginNavigator {
    /** A session is open. */
    void onLoginSucceeded();

    /** Opens the sign-up form, filled from a social sign-in when the data is not null. */
    void openRegistration(SocialUserData socialUserData);

    /** Opens the app for a visitor, without a session. */
    void enterWithoutLogin();
}
