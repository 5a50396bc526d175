/*
 * Runs app startup and picks the first real screen. onCreate registers the FCM token and the
 * encoded installation id with HttpRequester, then starts a session check when the server name is
 * known. The SessionListener callbacks continue the flow: onInstanceLoaded stores the instance,
 * and onLoginRequired and onUserLoggedIn run an update check before navigating.
 * checkSessionAndNavigate chooses Main or Login from cookies and instance flags, or requests Home
 * and lets onResponse decide. Network failures fall back to the locally saved instance when
 * offline, and otherwise show a retry dialog.
 */
package com.telraren.eitvplay.userinterface.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.Home;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.exceptions.NoConnectivityException;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.database.DbHelper;
import com.telraren.eitvplay.base.BaseActivity;
import com.telraren.eitvplay.ui.common.dialogs.DialogHelper;
import com.telraren.eitvplay.ui.common.listeners.SessionListener;
import com.telraren.eitvplay.utils.InstanceStyler;
import com.telraren.eitvplay.util.SessionHandler;
import com.telraren.eitvplay.util.StringUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseActivity implements Callback, SessionListener {

    /**
     * Hidden in onCreate and shown, styled with the instance colours, only once an instance is
     * known in onInstanceLoaded or checkSessionAndNavigate.
     */
    private ProgressBar progressBar;
    /**
     * Set by onInstanceLoaded or by an Instance response. While it is null,
     * checkSessionAndNavigate does nothing and checkAppUpdate goes straight to its callback.
     */
    private Instance instance;
    public boolean loading;
    private SessionHandler sessionHandler;
    private AppCompatImageView splashLogo;

    /**
     * Single-method callback that checkAppUpdate uses to resume the startup flow once any update
     * prompt has been handled.
     */
    public interface ResultCallback<T> {
        void onResult(T result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashLogo = findViewById(R.id.splash_logo);

        progressBar = findViewById(R.id.progress_bar);
        VideoView videoView = findViewById(R.id.splash_video);
        splashLogo.setVisibility(View.GONE);
        Log.d("IS_AMAZON_APP", " ======== false");
        progressBar.setVisibility(View.GONE);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        // The token arrives asynchronously and may come after the session check below has started.
        // A failure is only logged and nothing retries.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("Firebase-getDevicetoken", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        HttpRequester.setFirebaseDeviceToken(token);
                        Log.d("Firebase-getDevicetoken", token);
                    }
                });

        // Fetch Instance ID
        FirebaseInstallations.getInstance().getId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w("Firebase-getInstanceID", "Fetching InstanceID failed", task.getException());
                        return;
                    }

                    // Set InstanceID
                    String installationId = task.getResult();
                    try {
                        // The installation id is passed through StringUtil.encode before it
                        // becomes the device id. If encoding throws, the trace is printed and this
                        // call sets no device id.
                        HttpRequester.setDeviceId(StringUtil.encode(installationId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });
        // The handler receives this activity as its SessionListener, and the listener methods
        // below are where the startup flow continues.
        sessionHandler = new SessionHandler(this);

        // When the server name is not initialized, onCreate starts no session check and the splash
        // stays on screen.
        if (HttpRequester.serverNameInitialized())
            sessionHandler.checkSession(true);

    }

    /**
     * Branches are checked in order. Stored cookies open Main. Otherwise app_login_screen opens
     * Login. Otherwise menu_customization opens Main if menu items are available and Login if not.
     * With none of these, page 1 of Home is requested and onResponse decides. Example: no cookies,
     * login screen off, customization on and no menu items leads to Login.
     */
    private void checkSessionAndNavigate() {
        // Returns without navigating while instance is null or loading is true.
        if (instance != null && !loading) {

            InstanceStyler.styleProgressBar(progressBar, instance);
            progressBar.setVisibility(View.VISIBLE);
            // The instance language is applied before the next screen is started.
            setLanguage(EitvApplication.instanceInfo.language);

            if (HttpRequester.haveCookies()) {
                openMain();
            } else if (EitvApplication.instanceInfo.app_login_screen) {
                openLogin();
            } else if (EitvApplication.instanceInfo.menu_customization) {
                if (EitvApplication.instanceInfo.haveAvailableMenuItems())
                    openMain();
                else
                    openLogin();
            } else {
                HttpRequester.requestHome(this, 1);
            }


        }
    }

    /**
     * Both open helpers finish the splash after starting the next screen, so Back from that screen
     * does not return here.
     */
    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Only Instance and Home bodies are handled. Other body types and unsuccessful responses do
     * nothing, leaving the splash on screen with no error dialog.
     */
    @Override
    public void onResponse(Call call, Response response) {
        Log.d("ResponseInstance", response.toString());
        if (response.isSuccessful()) {
            if (response.body() instanceof Instance) {
                instance = (Instance) response.body();

                // Published app-wide before navigating, because checkSessionAndNavigate reads
                // EitvApplication.instanceInfo.
                EitvApplication.getInstance().setCurrentInstance(instance);

                checkSessionAndNavigate();
            }

            if (response.body() instanceof Home) {
                Home home = (Home) response.body();
                // A Home with a null or empty medias list opens Login; one or more items opens
                // Main.
                if (home.medias != null && home.medias.size() > 0) {
                    openMain();
                } else {
                    openLogin();
                }
            }
        }

    }

    @Override
    public void onFailure(Call call, Throwable t) {
        t.printStackTrace();
        // The failure counts as offline when it is a NoConnectivityException or HttpRequester
        // reports no connection. Only then is the local copy tried.
        if (t instanceof NoConnectivityException || !HttpRequester.isOnline()) {

            // Offline mode: reuse the locally stored instance and user
            DbHelper stored = DbHelper.load();
            if (stored != null) {
                EitvApplication.getInstance().setCurrentInstance(stored.instance);
                EitvApplication.instanceInfo.language = stored.user.userInfo.language;
                openMain();
                return;
            }

        }

        // Retry requests instance info again with this activity as the callback, so a successful
        // retry re-enters onResponse through the Instance branch. Cancel closes the splash.
        Runnable tryAgain = new Runnable() {
            @Override
            public void run() {
                HttpRequester.requestInstanceInfo(SplashActivity.this);
            }
        };

        Runnable cancel = new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.finish();
            }
        };

        DialogHelper.showDialog(this,
                instance,
                getString(R.string.error),
                getString(R.string.general_fail_try_again),
                tryAgain,
                cancel,
                true,
                true
        );
    }

    /**
     * Session errors get the same retry-or-close dialog as network failures.
     */
    @Override
    public void onSessionError() {
        Runnable tryAgain = new Runnable() {
            @Override
            public void run() {
                HttpRequester.requestInstanceInfo(SplashActivity.this);
            }
        };

        Runnable cancel = new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.finish();
            }
        };

        DialogHelper.showDialog(this,
                instance,
                getString(R.string.error),
                getString(R.string.general_fail_try_again),
                tryAgain,
                cancel,
                true,
                true
        );
    }

    @Override
    public void showFragment(Fragment f) {

    }

    @Override
    public void showProgress(boolean show) {

    }

    /**
     * Only styles the progress bar and sets the language; navigation waits for onLoginRequired or
     * onUserLoggedIn. A null argument is stored as is, so later checkSessionAndNavigate calls stay
     * inert.
     */
    @Override
    public void onInstanceLoaded(Instance instance) {
        this.instance = instance;
        if (this.instance != null) {

            InstanceStyler.styleProgressBar(progressBar, instance);
            progressBar.setVisibility(View.VISIBLE);
            setLanguage(EitvApplication.instanceInfo.language);

        }
    }

    @Override
    public void onLoginRequired() {
        // Every path into the update check's callback continues to checkSessionAndNavigate,
        // whatever the Boolean value.
        checkAppUpdate(new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                SplashActivity.this.checkSessionAndNavigate();
            }
        });
    }

    @Override
    public void onUserLoggedIn() {
        // A logged-in session skips the cookie and flag checks and goes to Main once the update
        // check completes.
        checkAppUpdate(new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                SplashActivity.this.openMain();
            }
        });
    }

    @Override
    public void onCookiesCleanup() {
        // Cookie cleanup is handed to the base logout with no user and the "signout" reason.
        logout(null, false, "signout");
    }

    @Override
    public void onSessionCheckStarted() {}

    @Override
    public void onSessionCheckFinished() {}

    /**
     * Calls the callback at once when there is no instance or isAppOutOfDate returns false.
     */
    public void checkAppUpdate(ResultCallback<Boolean> callback) {
        if (instance != null) {
            if (instance.instanceInfo.isAppOutOfDate(200006)) {
                // The update dialog is shown only once
                if (!EitvApplication.getInstance().isUpdateDialogShown()) {
                    EitvApplication.getInstance().setUpdateDialogShown(true);
                } else {
                    callback.onResult(true);
                    return;
                }
                // Opens the store listing for this package in a new task. The callback runs here
                // only when no activity can handle the intent, so after a successful launch the
                // splash navigates no further.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String id = getPackageName();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                            callback.onResult(true);
                        }

                    }
                };

                // Dismissing the prompt continues the startup flow.
                Runnable cancel = new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(true);
                    }
                };

                DialogHelper.showDialog(this,
                        instance,
                        getString(R.string.update_available),
                        getString(R.string.update_app_message),
                        runnable,
                        cancel,
                        true,
                        true
                );
            } else {
                callback.onResult(true);
            }
        } else
            callback.onResult(true);
    }
}
