package com.telraren.eitvcloudapi.network.utils;

/**
 * Told when the server clears the session cookies.
 */
public interface CookiesCleanupListener {
    /**
     * Runs once the cookies are gone, so a request made after this carries no session cookie.
     */
    void onCookiesCleanup();
}
