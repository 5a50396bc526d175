package com.telraren.eitvplay.screens.account;

import com.telraren.eitvcloudapi.network.requests.posts.login.SocialUserData;

/**
 * Told how the account form (sign-up with a social account, or the profile editor) ends.
 */
public interface SocialLoginListener {
    /**
     * Gets the sign-up data, with its language set, once the server accepted it.
     */
    void onSocialLogin(SocialUserData userData);

    void onEditSuccess();

    void onEditCancelled();
}
