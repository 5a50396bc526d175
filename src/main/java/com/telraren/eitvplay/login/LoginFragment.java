/*
 * Runs the login screen and every way to sign in from it. onCreateView either asks the server for
 * instance info, asks for a home listing, or builds the screen at once; setupScreen then shows or
 * hides each option from the InstanceInfo flags. Email and password go to HttpRequester.login with
 * their own callback. The Facebook, Google and Apple paths each get a token into socialToken and
 * socialProvider, then call verifySocialUser with this fragment as the Retrofit callback, and
 * onResponse chains verify, register or submit, loginSocialUser, then onLoginSucceeded. The
 * progress overlay and window touch blocking are switched around each async step, and the social
 * fields are cleared when a step fails.
 */
package com.telraren.eitvplay.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Home;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.InstanceInfo;
import com.telraren.eitvcloudapi.model.user.SocialNetworkUser;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.requests.posts.login.SocialUserData;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvcloudapi.network.responses.FormUserResponse;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.screens.accesscode.AccessCodeDialog;
import com.telraren.eitvplay.screens.accesscode.DialogCallback;
import com.telraren.eitvplay.ui.common.dialogs.DialogHelper;
import com.telraren.eitvplay.utils.InstanceStyler;
import com.facebook.FacebookException;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.FacebookCallback;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthWebException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.OAuthProvider;

import retrofit2.Response;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Serves as the Retrofit callback for the instance, home and social requests, routing them by
 * response body type in onResponse. It is also the LoginCallback handed to ConfirmEmailDialog.
 */
public class LoginFragment extends BaseFragment implements retrofit2.Callback, LoginCallback {

    private ImageButton eyeButton;
    private RelativeLayout mainLayout;
    private NestedScrollView scrollView;
    private LoginButton facebookButton;
    private RelativeLayout googleButton, appleButton;
    private LoginNavigator loginNavigator;
    private AppCompatButton enterButton, crashButton, accessCodeButton, createAccountButton, forgotPasswordButton, anonymousLoginButton, confirmEmailButton;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private CustomInputField emailField, passwordField;

    /**
     * Token and provider name shared by the three social sign-in paths and onResponse. An empty
     * string means no social login is pending; openSocialRegistration treats both null and empty
     * as absent.
     */
    private String socialToken;
    private String socialProvider;

    private boolean passwordVisible;
    /**
     * Stops a second HttpRequester.login from starting while one is pending. Both callbacks of
     * that request reset it.
     */
    private boolean loginInProgress;
    /**
     * Decides whether the anonymous-entry button is shown. It comes either from
     * instanceInfo.haveAvailableMenuItems or from whether the home response had any medias.
     */
    private boolean hasMenuItems;
    private AppCompatTextView orLabel;

    /**
     * Read from the application when the fragment is constructed. When it is null, onCreateView
     * requests instance info, and onResponse replaces it with the server's Instance.
     */
    private Instance instance = EitvApplication.getInstance().getCurrentInstance();
    /**
     * Passed unchanged to every AccessCodeDialog this fragment opens. It stays null unless
     * setDialogCallback was called first.
     */
    private DialogCallback dialogCallback;

    /**
     * Created only in setupFacebookLogin. onActivityResult forwards every result that is not the
     * Google request to it.
     */
    private CallbackManager callbackManager;
    /**
     * Provider builder for the "apple.com" id. A fresh provider is built from it on each Apple
     * click.
     */
    private OAuthProvider.Builder appleProvider = OAuthProvider.newBuilder("apple.com");

    /**
     * When false and access-code login is enabled, setupScreen opens the access-code dialog right
     * away.
     */
    private boolean accessCodeRequired;

    private String logTag = "LoginFragment";


    private void setCrashButton(AppCompatButton crashButton, ViewGroup.LayoutParams params) {
        this.crashButton = crashButton;

    }


    /**
     * Returns true only when Play Services reports SUCCESS. On any other result the Google button
     * is hidden, and an error the user cannot resolve also shows a toast. A detached fragment
     * returns false without touching the views.
     */
    private boolean checkGooglePlayServices() {

        Activity activity = getActivity();

        if (activity == null)
            return false;

        com.google.android.gms.common.GoogleApiAvailability playServices = com.google.android.gms.common.GoogleApiAvailability.getInstance();

        int result = playServices.isGooglePlayServicesAvailable(activity);

        if (result != ConnectionResult.SUCCESS) {

            googleButton.setVisibility(View.GONE);

            if (playServices.isUserResolvableError(result)) {
                googleButton.setVisibility(View.GONE);
            } else {
                Toast.makeText(activity, "Google login is not supported in this device!", Toast.LENGTH_LONG).show();

            }


            return false;
        }

        return true;
    }


    /**
     * Signs out of Firebase first, so each Apple attempt starts without a cached Firebase user.
     * The click handler then either resumes a pending Firebase sign-in or starts a new one, and in
     * both cases swaps the Firebase ID token for a server-side verification.
     */
    private void setupAppleLogin() {


        Activity activity = getActivity();

        if (activity == null) {
            appleButton.setVisibility(View.GONE);
            setInputBlocked(false);
            return;
        }


        FirebaseAuth auth = FirebaseAuth.getInstance();

        logoutApple();

        appleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EitvApplication.log("LoginFragment", "Click: Apple login");


                socialToken = "";
                socialProvider = "";


                // Progress must be shown before input is blocked, because setProgressVisible
                // clears the touch block whenever the progress layout exists.
                setProgressVisible(true);

                setInputBlocked(true);

                // Shared by the pending and the fresh sign-in paths. Once the Firebase ID token
                // arrives it is stored with provider "apple" and sent to verifySocialUser, and the
                // rest of the flow continues in onResponse with a SocialNetworkUser body.
                com.google.android.gms.tasks.OnCompleteListener<GetTokenResult> appleListener = new com.google.android.gms.tasks.OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult() != null) {
                                socialToken = task.getResult().getToken();
                                socialProvider = "apple";

                                HttpRequester.verifySocialUser(LoginFragment.this, socialProvider, socialToken);


                            } else {
                                showError("Apple token error!");
                            }
                        } else {

                            EitvApplication.log("LoginFragment", "Apple Login failed");


                            Exception e = task.getException();

                            if (e != null) {
                                e.printStackTrace();
                                showError(e.getMessage());
                                setProgressVisible(false);
                                setInputBlocked(false);
                            }
                        }
                    }
                };


                // getPendingAuthResult returns a task only while a provider sign-in flow is
                // already under way. Reusing it avoids starting a second web flow over the first.
                Task<com.google.firebase.auth.AuthResult> pending = auth.getPendingAuthResult();

                if (pending != null) {

                    pending.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.auth.AuthResult>() {
                        @Override
                        public void onSuccess(com.google.firebase.auth.AuthResult authResult) {
                            Log.d(logTag, "checkPending: onSuccess:" + authResult);

                            FirebaseUser user = authResult.getUser();

                            if (user != null) {

                                Log.d(logTag, "Apple Login: onSuccess:" + authResult.getUser());

                                // Passing true forces Firebase to fetch a fresh ID token instead
                                // of returning a cached one.
                                user.getIdToken(true).addOnCompleteListener(appleListener);
                            }

                        }
                    });

                    pending.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w(logTag, "checkPending:onFailure", e);

                            e.printStackTrace();
                            setProgressVisible(false);
                            showError(e.getMessage());
                            setInputBlocked(false);
                        }
                    });

                } else {

                    Task<com.google.firebase.auth.AuthResult> signIn = auth.startActivityForSignInWithProvider(activity, appleProvider.build());

                    signIn.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.auth.AuthResult>() {
                        @Override
                        public void onSuccess(com.google.firebase.auth.AuthResult authResult) {
                            FirebaseUser user = authResult.getUser();

                            if (user != null) {

                                Log.d(logTag, "Apple Login: onSuccess:" + authResult.getUser());
                                user.getIdToken(true).addOnCompleteListener(appleListener);
                            }
                        }
                    });

                    signIn.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w(logTag, "Apple Login: onFailure", e);


                            // A FirebaseAuthWebException from the web sign-in flow is only logged,
                            // and any other exception is also shown in an error dialog. Either way
                            // the overlay and the touch block are cleared.
                            if (!(e instanceof FirebaseAuthWebException)) {
                                e.printStackTrace();
                                showError(e.getMessage());
                            }
                            setProgressVisible(false);
                            setInputBlocked(false);
                        }
                    });

                }


            }
        });


    }


    /**
     * Logs out any cached Facebook session, then wires the LoginButton. The button runs the login
     * itself, and its result comes back through callbackManager, which onActivityResult feeds.
     */
    private void setupFacebookLogin() {

        LoginManager.getInstance().logOut();

        callbackManager = CallbackManager.Factory.create();

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                EitvApplication.log("LoginFragment", "Click: Facebook login");

                // A non-null socialToken, empty included, leaves input unblocked; only a
                // still-null token blocks it. setupScreen sets the token to "" once it finishes.
                if (socialToken != null) {
                    setInputBlocked(false);
                } else {
                    setInputBlocked(true);
                }

            }
        });

        facebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {

                EitvApplication.log("LoginFragment", "configureFacebookLogin: OnCancel");

                socialToken = "";
                socialProvider = "";
                setProgressVisible(false);
                setInputBlocked(false);
            }

            @Override
            public void onSuccess(LoginResult r) {

                EitvApplication.log("LoginFragment", "configureFacebookLogin: OnSuccess");

                // The Facebook access token itself is what gets verified, unlike Google and Apple,
                // which send a Firebase ID token. The progress overlay is shown only after the
                // request has been queued.
                socialToken = r.getAccessToken().getToken();
                socialProvider = "facebook";

                HttpRequester.verifySocialUser(LoginFragment.this, socialProvider, socialToken);
                setProgressVisible(true);
            }

            @Override
            public void onError(FacebookException error) {

                EitvApplication.log("LoginFragment", "configureFacebookLogin: OnError");


                showError(error.getMessage());
                socialToken = "";
                socialProvider = "";
                setProgressVisible(false);
                setInputBlocked(false);
            }
        });
        // Asks Facebook for the public profile and the email address.
        facebookButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        facebookButton.requestFocus();

    }

    /**
     * Builds a client that asks for email, profile and an ID token for the web client id in
     * resources. signInWithGoogleAccount needs that ID token to make the Firebase credential.
     * Returns null when the fragment is detached.
     */
    private com.google.android.gms.auth.api.signin.GoogleSignInClient buildGoogleSignInClient() {

        Activity activity = getActivity();

        if (activity == null)
            return null;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestIdToken(getString(R.string.google_web_clientId))
                .build();

        return GoogleSignIn.getClient(activity, gso);
    }


    //Set Google login
    private void setupGoogleLogin() {

        // Without an activity neither Play Services nor the sign-in client can be reached, so the
        // button is hidden.
        if (getActivity() == null) {
            googleButton.setVisibility(View.GONE);
            setInputBlocked(false);
            return;
        }


        if (checkGooglePlayServices()) {

            googleButton.setVisibility(View.VISIBLE);
            orLabel.setVisibility(View.VISIBLE);


            // Clears any cached Google account so the account chooser appears on the next click.
            logoutGoogle();


            googleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EitvApplication.log("LoginFragment", "Click: Google login");

                    setInputBlocked(true);

                    socialToken = "";
                    socialProvider = "";

                    com.google.android.gms.auth.api.signin.GoogleSignInClient googleClient = buildGoogleSignInClient();

                    if (googleClient != null) {

                        Intent googleIntent = googleClient.getSignInIntent();
                        ComponentActivity activity = getActivity();

                        if (activity != null) {
                            // Started on the activity, not the fragment, with request code 2, the
                            // value onActivityResult below matches.
                            activity.startActivityForResult(googleIntent, 2);
                            setProgressVisible(true);

                        }
                    } else {
                        googleButton.setVisibility(View.GONE);
                        setInputBlocked(false);
                    }

                }
            });
        } else {
            googleButton.setVisibility(View.GONE);
            setInputBlocked(false);
        }
    }


    /**
     * Clears both fields after the framework restores view state, so restored email and password
     * text is always discarded.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        emailField.setText("");
        passwordField.setText("");

    }


    /**
     * Request code 2 is the Google sign-in started in setupGoogleLogin. A cancelled or failed
     * result only resets the overlay and input, and every other request code goes to the Facebook
     * callbackManager with the fixed code 64206 instead of the one received.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (requestCode == 2) {

            if (resultCode == Activity.RESULT_OK) {

                try {
                    // getResult(ApiException.class) throws ApiException when the sign-in task
                    // failed, which sends control to the catch block.
                    GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);

                    socialProvider = "google";
                    signInWithGoogleAccount(account);

                } catch (ApiException e) {
                    e.printStackTrace();
                    showError(e.getMessage());
                    // Signs out of the failed Google session so the next attempt starts from the
                    // chooser.
                    logoutGoogle();
                    setProgressVisible(false);
                    setInputBlocked(false);
                }
            } else {

                setProgressVisible(false);
                setInputBlocked(false);
            }

        } else {

            callbackManager.onActivityResult(64206, resultCode, data);
        }


    }

    /**
     * Turns the Google ID token into a Firebase credential, signs into Firebase, then fetches a
     * forced-refresh Firebase ID token. That Firebase token, not the Google one, is sent to
     * verifySocialUser with provider "google". The failure paths call only setProgressVisible,
     * which also clears the touch block when the progress layout exists.
     */
    private void signInWithGoogleAccount(GoogleSignInAccount googleAccount) {

        FragmentActivity activity = getActivity();

        if (activity == null)
            return;

        com.google.android.gms.tasks.OnCompleteListener<GetTokenResult> googleListener = new com.google.android.gms.tasks.OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    if (task.getResult() != null) {
                        socialToken = task.getResult().getToken();
                        socialProvider = "google";

                        HttpRequester.verifySocialUser(LoginFragment.this, socialProvider, socialToken);

                    } else {
                        showError("Google token error!");
                        setProgressVisible(false);
                    }
                } else {
                    Exception e = task.getException();
                    if (e != null) {
                        e.printStackTrace();
                        showError(e.getMessage());
                    }
                    setProgressVisible(false);

                }
            }
        };


        // The second argument is the access token, which this sign-in does not supply.
        com.google.firebase.auth.AuthCredential credential = GoogleAuthProvider.getCredential(googleAccount.getIdToken(), null);

        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Registering the listener with the activity ties it to that activity's lifecycle, so it
        // is dropped when the activity stops.
        auth.signInWithCredential(credential).addOnCompleteListener(activity, new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<com.google.firebase.auth.AuthResult> task) {
                if (task.isSuccessful()) {

                    FirebaseUser user = auth.getCurrentUser();

                    if (user != null) {
                        EitvApplication.log("LoginFragment", "Google Login succeed");

                        user.getIdToken(true).addOnCompleteListener(googleListener);
                    }


                } else {

                    EitvApplication.log("LoginFragment", "Google Login failed");


                    Exception e = task.getException();
                    if (e != null) {
                        e.printStackTrace();
                        showError(e.getMessage());
                    }
                    setProgressVisible(false);

                }
            }
        });
    }

    /**
     * Uses the fragment's root view window token. It does nothing when the fragment is detached or
     * has no view.
     */
    private void hideKeyboard() {

        Activity activity = getActivity();

        if (activity == null)
            return;

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getView();
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * FLAG_NOT_TOUCHABLE makes the whole activity window ignore touches, not just this fragment's
     * views. Calls do not nest: one false call undoes any number of true calls.
     */
    private void setInputBlocked(boolean blocked) {

        Activity activity = getActivity();

        if (activity == null)
            return;

        if (blocked) {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Logout apple.
     */
    private void logoutApple() {

        EitvApplication.log("LoginFragment", "logoutApple");

        // FirebaseAuth keeps one current user, so this also ends a Firebase session made through
        // the Google path.
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Logout google.
     */
    private void logoutGoogle() {


        FragmentActivity activity = getActivity();

        if (activity == null)
            return;

        // Both signOut and revokeAccess run asynchronously, and neither is awaited before this
        // method returns.
        com.google.android.gms.auth.api.signin.GoogleSignInClient googleClient = buildGoogleSignInClient();

        if (googleClient != null) {
            googleClient.signOut().addOnCompleteListener(activity, new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // nothing to do once signed out
                }
            });

            EitvApplication.log("LoginFragment", "logoutGoogle");

            googleClient.revokeAccess();
        }
    }

    /**
     * Reads the email field when it is called, which may be after the login attempt that showed
     * the resend offer. Only a successful HTTP response shows the confirmation message.
     */
    private void resendVerificationEmail() {
        String email = emailField.getText();
        HttpRequester.resendVerificationCode(new retrofit2.Callback() {
            @Override
            public void onFailure(retrofit2.Call call, Throwable e) {
                socialToken = "";
                socialProvider = "";
                setInputBlocked(false);

                if (call.isCanceled())
                    return;

                showError(e.getMessage());
            }

            @Override
            public void onResponse(retrofit2.Call call, Response response) {
                if (response.isSuccessful()) {
                    DialogHelper.showMessage(getContext(), instance, "", getString(R.string.login_resend_verification_ok));
                }
            }
        }, email);
    }

    /**
     * Shows or hides the overlay and clears the touch block in both directions. A caller that
     * needs input blocked must call setInputBlocked(true) after this. Before onCreateView the
     * layout is null and the call does nothing.
     */
    private void setProgressVisible(boolean visible) {

        if (progressLayout != null) {
            progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            setInputBlocked(false);
        }
    }

    /**
     * Opens the dialog only when a fragment manager is available. It marks the dialog as opened
     * from login and passes whatever callback setDialogCallback stored.
     */
    @SuppressLint("CommitTransaction")
    private void showAccessCodeDialog() {

        if (getFragmentManager() != null) {

            AccessCodeDialog dialog = new AccessCodeDialog();
            dialog.setInstance(instance);
            dialog.setFromLogin(true);
            dialog.setCallback(dialogCallback);
            dialog.show(getFragmentManager().beginTransaction(), "");
        }
    }

    /**
     * Open social network user registration.
     */
    private void openSocialRegistration() {

        // Sends SocialUserData only when both token and provider are non-empty, otherwise null.
        // For example, after Facebook verification with custom fields the data is ("token",
        // "facebook"); from the create-account button after setupScreen cleared both fields, null
        // is passed.
        if (loginNavigator != null) {

            loginNavigator.openRegistration(socialToken != null && !socialToken.isEmpty() && socialProvider != null && !socialProvider.isEmpty() ? new SocialUserData(socialToken, socialProvider) : null);
        }
    }


    /**
     * Hides the keyboard first, so the error dialog is not covered by it.
     */
    private void showError(String errorMessage) {
        hideKeyboard();
        DialogHelper.showErrorMessage(getContext(), instance, errorMessage);
    }


    private void showForgotPasswordDialog() {

        FragmentActivity activity = getActivity();

        if (activity == null)
            return;

        ForgotPasswordDialog dialog = new ForgotPasswordDialog(activity, instance);
        dialog.applyStyle(instance);
        dialog.show();
    }


    /**
     * This fragment is passed as the dialog's LoginCallback.
     */
    public void showConfirmEmailDialog() {

        FragmentActivity activity = getActivity();

        if (activity == null)
            return;

        ConfirmEmailDialog dialog = new ConfirmEmailDialog(activity, instance, this);
        dialog.applyStyle(instance);
        dialog.show();
    }

    @Override
    public void onEmailConfirmed() {

        DialogHelper.showMessage(getContext(), instance, getString(R.string.email_confirmation_success), getString(R.string.login_error));
    }

    //Setup login screen
    private void setupScreen() {

        // Reads the application-wide instanceInfo, which must be non-null here. orLabel is hidden
        // first, and each enabled social option shows it again, so it ends visible only when at
        // least one social login is configured.
        InstanceInfo info = EitvApplication.instanceInfo;

        applyInstanceStyle(instance);


        orLabel.setVisibility(View.GONE);


        //Configure Facebook
        if (info.facebook_login && !EitvApplication.instanceInfo.domain.equals("customer.example")) {
            // setupFacebookLogin must run before the button is shown, because it registers the
            // LoginButton callback and creates callbackManager.
            setupFacebookLogin();

            facebookButton.setVisibility(View.VISIBLE);
            orLabel.setVisibility(View.VISIBLE);
        } else {
            facebookButton.setVisibility(View.GONE);
        }

        //Configure Google
        if (info.google_login) {
            // setupGoogleLogin may still hide the Google button when Play Services is missing, but
            // orLabel is shown regardless.
            setupGoogleLogin();

            orLabel.setVisibility(View.VISIBLE);
        } else {

            googleButton.setVisibility(View.GONE);

        }

        //Configure Apple
        if (info.apple_login) {
            setupAppleLogin();

            orLabel.setVisibility(View.VISIBLE);
        } else {
            appleButton.setVisibility(View.GONE);
        }


        //Switch enable/disable password text visibility
        eyeButton.setOnClickListener(v -> {
            // The icon changes only on API 23 and above, while the password transformation changes
            // on every level. The cursor is moved to the end after each change.
            if (passwordVisible) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    eyeButton.setImageResource(R.drawable.eye_shaped);
                passwordField.hidePassword();
                passwordField.moveCursorToEnd();
                passwordVisible = false;

            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    eyeButton.setImageResource(R.drawable.eye);
                passwordField.showPassword();
                passwordField.moveCursorToEnd();
                passwordVisible = true;

            }

        });

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EitvApplication.log("LoginFragment", "Click: Default Login");

                doDefaultLogin();
            }
        });


        // Progress is shown before input is blocked, because setProgressVisible clears the block.
        // Entry then passes to the navigator.
        if (hasMenuItems) {

            anonymousLoginButton.setVisibility(View.VISIBLE);

            anonymousLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EitvApplication.log("LoginFragment", "Click: Anonymous Login");

                    setProgressVisible(true);

                    if (loginNavigator != null) {
                        setInputBlocked(true);
                        loginNavigator.enterWithoutLogin();
                    }

                }
            });
        } else {

            anonymousLoginButton.setVisibility(View.GONE);

        }

        // With the social fields cleared at the end of setup, this normally opens registration
        // with null social data.
        if (info.user_create_public) {
            createAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EitvApplication.log("LoginFragment", "Click: Create account");

                    openSocialRegistration();
                }
            });

            createAccountButton.setVisibility(View.VISIBLE);
        } else {

            createAccountButton.setVisibility(View.GONE);
        }

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EitvApplication.log("LoginFragment", "Click: Forgot password");
                showForgotPasswordDialog();
            }
        });

        // When user_create_public is on, this button keeps its visibility from the layout.
        if (info.user_create_public) {
            confirmEmailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EitvApplication.log("LoginFragment", "Click: Confirm e-mail");

                    showConfirmEmailDialog();
                }
            });

        } else {

            confirmEmailButton.setVisibility(View.GONE);
        }

        setCrashButton(crashButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        // With access-code login enabled and accessCodeRequired false, the dialog opens right away
        // as well as from the button.
        if (info.app_login_code) {
            accessCodeButton.setVisibility(View.VISIBLE);
            accessCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EitvApplication.log("LoginFragment", "Click: Access Code");

                    showAccessCodeDialog();
                }
            });

            if (!accessCodeRequired) {
                showAccessCodeDialog();
            }
        } else {
            accessCodeButton.setVisibility(View.GONE);
        }


        // Ends any Facebook, Google and Firebase session and clears the social fields, so each
        // build of the screen starts signed out of every provider. Google and Firebase sign-out
        // run even when those logins are disabled.
        if (info.facebook_login) {
            LoginManager.getInstance().logOut();
        }

        logoutGoogle();
        socialProvider = "";
        socialToken = "";
        logoutApple();

        // The form and the hidden overlay are revealed only now, after every option is set;
        // onCreateView hid the scroll view until this point.
        scrollView.setVisibility(View.VISIBLE);
        setProgressVisible(false);

        mainLayout.clearFocus();

    }

    /**
     * Checks only the password locally: a length under 6 covers empty, so "abc12" with length 5
     * sets a field error and sends nothing. The email is passed to the server as typed.
     */
    private void doDefaultLogin() {

        hideKeyboard();

        setInputBlocked(true);


        String email = emailField.getText();

        String password = passwordField.getText();

        boolean passwordInvalid = false;

        if (password.isEmpty() || password.length() < 6) {
            EitvApplication.log("LoginFragment", "doDefaultLogin: Invalid password");
            passwordInvalid = true;
            passwordField.setError(getResources().getString(R.string.invalid_password));
        }


        // A second tap while a request is pending does nothing here, because loginInProgress is
        // still true.
        if (!passwordInvalid && !loginInProgress) {

            loginInProgress = true;
            HttpRequester.login(new retrofit2.Callback() {
                @Override
                public void onFailure(retrofit2.Call call, Throwable e) {
                    // A failure clears loginInProgress, the social fields, the overlay and the
                    // block, and a cancelled call shows no error.
                    loginInProgress = false;

                    socialToken = "";
                    socialProvider = "";
                    setProgressVisible(false);
                    setInputBlocked(false);

                    if (call.isCanceled())
                        return;

                    showError(e.getMessage());
                }

                @Override
                public void onResponse(retrofit2.Call call, Response response) {
                    if (response.isSuccessful()) {
                        loginInProgress = false;

                        // Login counts as successful only when the body is a successful
                        // DefaultStatusResponse and HttpRequester now holds cookies.
                        if (response.body() instanceof DefaultStatusResponse) {
                            if (((DefaultStatusResponse) response.body()).isSuccessful()) {

                                if (HttpRequester.haveCookies()) {

                                    if (loginNavigator != null) {

                                        EitvApplication.log("LoginFragment", "doDefaultLogin: LoginSucceed");

                                        loginNavigator.onLoginSucceeded();
                                    }

                                    setInputBlocked(false);
                                    hideKeyboard();

                                }
                            }
                        }
                    } else {
                        loginInProgress = false;

                        DefaultStatusResponse errorResponse = HttpRequester.parseDefaultError(response);
                        if (errorResponse != null) {

                            // verified true means a plain error message. Otherwise the account's
                            // email is unverified, and the dialog's action runs
                            // resendVerificationEmail.
                            if (errorResponse.verified) {

                                EitvApplication.log("LoginFragment", "doDefaultLogin: Error - " + errorResponse.message);

                                showError(errorResponse.message);
                            } else {

                                EitvApplication.log("LoginFragment", "doDefaultLogin: Error - E-mail not verified");

                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {

                                        resendVerificationEmail();
                                    }
                                };
                                DialogHelper.showDialog(getContext(), instance, errorResponse.message, getString(R.string.login_resend_verification), runnable, null, true, true);
                            }
                        }
                        socialToken = "";
                        socialProvider = "";
                        setProgressVisible(false);
                        setInputBlocked(false);
                    }


                }
            }, email, password);
            // Shown after the request is queued; the callbacks hide it again on failure or error.
            setProgressVisible(true);
        }

        // Runs right after the request is queued, or after validation fails, so the touch block
        // set at the start lasts only for this method's synchronous part.
        setInputBlocked(false);
    }


    /**
     * Binds the views and hides the form behind the progress bar. Setup then takes one of three
     * paths: no instance requests instance info (handled by onResponse's Instance branch), menu
     * customization builds the screen now, and otherwise a home request decides hasMenuItems
     * before setupScreen runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.login_fragment_layout, container, false);

        eyeButton = layout.findViewById(R.id.login_eye_button);

        mainLayout = layout.findViewById(R.id.login_main_layout);

        scrollView = layout.findViewById(R.id.login_scrollview);

        facebookButton = layout.findViewById(R.id.login_facebook_button);

        googleButton = layout.findViewById(R.id.login_google_button);

        appleButton = layout.findViewById(R.id.login_apple_button);

        orLabel = layout.findViewById(R.id.login_or_label);

        emailField = layout.findViewById(R.id.login_email_field);

        passwordField = layout.findViewById(R.id.login_pass_field);

        enterButton = layout.findViewById(R.id.login_enter_button);

        accessCodeButton = layout.findViewById(R.id.login_access_code_btn);

        createAccountButton = layout.findViewById(R.id.login_create_account_btn);

        forgotPasswordButton = layout.findViewById(R.id.login_forgot_password_btn);

        anonymousLoginButton = layout.findViewById(R.id.login_enter_nologin_btn);

        confirmEmailButton = layout.findViewById(R.id.login_confirm_email_btn);

        progressLayout = layout.findViewById(R.id.login_progres_layout);
        progressBar = layout.findViewById(R.id.login_progres_bar);

        crashButton = layout.findViewById(R.id.crashButton);


        scrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);


        // The hints come from this fragment's instance, while the setup branch below reads the
        // application-wide instanceInfo.
        if (instance != null) {
            emailField.setHint(instance.instanceInfo.login_username_title);
            passwordField.setHint(instance.instanceInfo.login_password_title);
        }

        if (instance == null) {
            HttpRequester.requestInstanceInfo(this);
        } else {

            InstanceInfo info = EitvApplication.instanceInfo;
            if (info.menu_customization) {

                hasMenuItems = info.haveAvailableMenuItems();

                setupScreen();

            } else {

                // Styling is applied now so the screen is themed while the home request is
                // pending; setupScreen applies it again later.
                applyInstanceStyle(instance);

                HttpRequester.requestHome(this, 1);
            }


        }

        return layout;
    }


    /**
     * Styles the background, text, input fields, buttons, progress bar and eye icon from the
     * instance. The social login buttons are not styled here.
     */
    public void applyInstanceStyle(Instance instance) {
        InstanceStyler.styleBackground(mainLayout, instance);
        InstanceStyler.styleBodyText(orLabel, instance);
        InstanceStyler.styleInputField(emailField, instance);
        InstanceStyler.styleInputField(passwordField, instance);
        InstanceStyler.styleButton(enterButton, instance);
        InstanceStyler.styleSecondaryButton(accessCodeButton, instance);
        InstanceStyler.styleSecondaryButton(createAccountButton, instance);
        InstanceStyler.styleAccentText(forgotPasswordButton, instance);
        InstanceStyler.styleAccentText(anonymousLoginButton, instance);
        InstanceStyler.styleAccentText(confirmEmailButton, instance);
        InstanceStyler.styleProgressBar(progressBar, instance);
        InstanceStyler.tintIcon(eyeButton, instance);

    }

    public void setDialogCallback(DialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    /**
     * Shared failure path for every request given this fragment as callback: instance info, home,
     * social verify, submit and social login. Social state, the overlay and the block are reset,
     * and cancelled calls stay silent.
     */
    @Override
    public void onFailure(retrofit2.Call call, Throwable e) {

        socialToken = "";
        socialProvider = "";
        setProgressVisible(false);
        setInputBlocked(false);

        if (call.isCanceled()) {
            return;
        }

        showError(e.getMessage());
    }

    /**
     * Routes by body type with separate checks, not an else chain. A social login runs verify,
     * then SocialNetworkUser, then loginSocialUser or registration or submit, then a successful
     * DefaultStatusResponse with cookies, which leads to onLoginSucceeded.
     */
    @Override
    public void onResponse(retrofit2.Call call, Response response) {
        if (response.isSuccessful()) {
            if (response.body() instanceof Instance) {

                // Replaces both this fragment's instance and the application's current instance
                // before the flags are read.
                instance = ((Instance) response.body());

                EitvApplication.getInstance().setCurrentInstance(instance);

                InstanceInfo info = EitvApplication.instanceInfo;
                if (info.menu_customization) {

                    hasMenuItems = info.haveAvailableMenuItems();
                    setupScreen();
                } else {
                    HttpRequester.requestHome(this, 1);
                }
            }
            if (response.body() instanceof Home) {

                LinkedList<GeneralMediaInfo> mediaList = ((Home) response.body()).medias;

                // True only when the home response has a non-null, non-empty media list.
                hasMenuItems = mediaList != null && mediaList.size() > 0;

                setupScreen();

            }
            if (response.body() instanceof SocialNetworkUser) {
                SocialNetworkUser user = (SocialNetworkUser) response.body();

                // is_user marks an existing account, which logs straight in with the stored token.
                // A new user with custom fields goes to the registration screen; without them the
                // account is submitted at once with the instance language.
                if (user.is_user) {
                    HttpRequester.loginSocialUser(this, socialToken, socialProvider);
                } else {

                    if (user.have_custom_fields) {
                        setProgressVisible(false);
                        setInputBlocked(false);
                        openSocialRegistration();
                    } else {

                        SocialUserData socialUserData = new SocialUserData(socialToken, socialProvider);
                        socialUserData.language = EitvApplication.instanceInfo.language;
                        HttpRequester.submitNewSocialUser(this, socialUserData);

                    }
                }
            }

            // A successful form response logs in with the same token and provider; a failed one
            // shows a generic retry error. The return skips the DefaultStatusResponse check below.
            if (response.body() instanceof FormUserResponse) {

                if (((FormUserResponse) response.body()).isSuccessful()) {

                    HttpRequester.loginSocialUser(this, socialToken, socialProvider);
                } else {
                    setProgressVisible(false);
                    setInputBlocked(false);
                    showError(getString(R.string.error_try_again_later));
                }

                return;
            }

            if (response.body() instanceof DefaultStatusResponse) {
                if (((DefaultStatusResponse) response.body()).isSuccessful()) {

                    // Success needs session cookies as well as a successful status.
                    if (HttpRequester.haveCookies()) {

                        if (loginNavigator != null) {
                            loginNavigator.onLoginSucceeded();

                        }

                        setProgressVisible(false);
                        setInputBlocked(false);
                        hideKeyboard();
                    }
                }
            }

        } else {


            // Non-2xx responses show the parsed server message when there is one, then reset the
            // social state and the UI.
            DefaultStatusResponse errorResponse = HttpRequester.parseDefaultError(response);

            if (errorResponse != null) {
                showError(errorResponse.message);
            }
            socialToken = "";
            socialProvider = "";
            setProgressVisible(false);
            setInputBlocked(false);
        }
    }

    /**
     * While no navigator is set, login success, anonymous entry and registration are not forwarded
     * anywhere.
     */
    public void setLoginNavigator(LoginNavigator loginNavigator) {
        this.loginNavigator = loginNavigator;


    }

    /**
     * setupScreen reads this flag, so it must be set before the screen is built.
     */
    public void setAccessCodeRequired(boolean accessCodeRequired) {
        this.accessCodeRequired = accessCodeRequired;
    }

    @Override
    public void onInstanceReceived(Instance instance) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears focus inside the main layout on every resume, so none of its children keeps
        // focus.
        mainLayout.clearFocus();
    }
}
