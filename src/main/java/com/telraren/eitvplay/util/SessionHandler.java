package com.telraren.eitvplay.util;

import android.app.Activity;

import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.exceptions.NoConnectivityException;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.database.DbHelper;
import com.telraren.eitvplay.ui.common.listeners.SessionListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The session check behind the splash screen and BaseActivity.resetSession. It loads the instance,
 * then, when session cookies are stored, the current user. A user makes the session logged in (the
 * user becomes the application's current user and is saved with the instance for offline use). No
 * cookies, a user request the server refuses, or a session it no longer knows (401), means a login
 * is required. A failed request is a session error, except that an activity which is itself a
 * request callback (the splash screen, with its offline mode) gets the failure of an instance
 * request made offline. The outcome goes to the activity when it is a SessionListener.
 */
public class SessionHandler {

    private final Activity activity;
    private final SessionListener listener;

    public SessionHandler(Activity activity) {
        this.activity = activity;
        // A non-listener activity still runs the check and updates the current user, but gets no
        // callbacks.
        listener = activity instanceof SessionListener ? (SessionListener) activity : null;
    }

    /**
     * @param reloadInstance fetch the instance from the server even when one is current
     */
    public void checkSession(boolean reloadInstance) {
        if (listener != null) {
            // Every path below ends in exactly one onSessionCheckFinished, always before the
            // outcome callback.
            listener.onSessionCheckStarted();
        }
        final EitvApplication app = EitvApplication.getInstance();
        // A current instance is reused, and only the user is checked.
        if (!reloadInstance && app.getCurrentInstance() != null) {
            checkUser(app.getCurrentInstance());
            return;
        }
        HttpRequester.requestInstanceInfo(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful() && response.body() instanceof Instance) {
                    Instance instance = (Instance) response.body();
                    // The instance is set before the listener and the user check, so both see it
                    // as current.
                    app.setCurrentInstance(instance);
                    if (listener != null) {
                        listener.onInstanceLoaded(instance);
                    }
                    checkUser(instance);
                } else if (response.code() == 401) {
                    loginRequired();
                } else {
                    sessionError();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Offline with a callback activity, the check is finished and the activity handles
                // the failure itself (offline mode) rather than getting onSessionError.
                if (t instanceof NoConnectivityException && activity instanceof Callback) {
                    finished();
                    ((Callback) activity).onFailure(call, t);
                } else {
                    sessionError();
                }
            }
        });
    }

    private void checkUser(final Instance instance) {
        // Without stored cookies no user request is made.
        if (!HttpRequester.haveCookies()) {
            loginRequired();
            return;
        }
        HttpRequester.requestUser(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful() && response.body() instanceof User) {
                    User user = (User) response.body();
                    // The user is made current and saved before onUserLoggedIn, so the listener
                    // already sees them.
                    EitvApplication.currentUser = user;
                    DbHelper.save(instance, user);
                    finished();
                    if (listener != null) {
                        listener.onUserLoggedIn();
                    }
                } else {
                    // Any refused user response, 401 included, means a login; only a failed
                    // request counts as a session error.
                    loginRequired();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                sessionError();
            }
        });
    }

    private void loginRequired() {
        // The current user is cleared, so no earlier user outlives a failed check.
        EitvApplication.currentUser = null;
        finished();
        if (listener != null) {
            listener.onLoginRequired();
        }
    }

    private void sessionError() {
        finished();
        if (listener != null) {
            listener.onSessionError();
        }
    }

    private void finished() {
        if (listener != null) {
            listener.onSessionCheckFinished();
        }
    }
}
