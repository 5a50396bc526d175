package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's LoginManager: the stand-in keeps no Facebook session, so
 * logging out has nothing to clear.
 */
public class LoginManager {
    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
    }
}
