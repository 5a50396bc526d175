package com.telraren.eitvplay.userinterface.html;

/*
Listener to notify html page navigation action listener
 */
public interface HtmlNavigationListener {
    /*
    We got a link from a webpage that is not loaded inside the webview.
     */
    void onUrlResult(String url);
    /*
    Called with the target path or url when cookies are set but the user is not logged in.
     */
    void onRedirect(String url);
}
