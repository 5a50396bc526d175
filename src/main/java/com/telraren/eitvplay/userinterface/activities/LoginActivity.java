package com.telraren.eitvplay.userinterface.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.AccessCode;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.requests.posts.login.SocialUserData;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.base.BaseActivity;
import com.telraren.eitvplay.login.LoginFragment;
import com.telraren.eitvplay.login.LoginNavigator;
import com.telraren.eitvplay.screens.accesscode.DialogCallback;
import com.telraren.eitvplay.screens.account.SocialLoginListener;
import com.telraren.eitvplay.ui.common.dialogs.DialogHelper;
import com.telraren.eitvplay.ui.common.listeners.SessionListener;
import com.telraren.eitvplay.util.SessionHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The login screen: LoginFragment, with the sign-up form over it. A login (once the session check
 * has loaded the user), an accepted access code or a visitor's entry opens the main screen, which
 * gets the user group and plan that brought the user here so that it can take up that flow. The
 * extra create_account opens the sign-up form at once; an access code already accepted (the extra
 * accessCode) keeps the code dialog from opening again.
 */
public class LoginActivity extends BaseActivity implements LoginNavigator, SocialLoginListener, DialogCallback, SessionListener {

    /** The request code LoginFragment starts Google sign-in with. */
    private static final int GOOGLE_SIGN_IN = 2;

    private LoginFragment loginFragment;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        progressBar = findViewById(R.id.login_activity_progress);
        loginFragment = new LoginFragment();
        loginFragment.setLoginNavigator(this);
        loginFragment.setDialogCallback(this);
        loginFragment.setAccessCodeRequired(getIntent().getSerializableExtra("accessCode") != null);
        getSupportFragmentManager().beginTransaction().add(R.id.login_container, loginFragment).commit();
        if (getIntent().getBooleanExtra("create_account", false)) {
            openRegistration(null);
        }
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("userGroupInfo", getIntent().getSerializableExtra("userGroupInfo"));
        intent.putExtra("selectedPlan", getIntent().getSerializableExtra("selectedPlan"));
        startActivity(intent);
        finish();
    }

    private Instance instance() {
        return EitvApplication.getInstance().getCurrentInstance();
    }

    @Override
    public void onLoginSucceeded() {
        showProgress(true);
        new SessionHandler(this).checkSession(false);
    }

    @Override
    public void openRegistration(SocialUserData socialUserData) {
        showSocialLogin(socialUserData, this, instance(), null);
    }

    @Override
    public void enterWithoutLogin() {
        openMain();
    }

    /** The social sign-up is done: log in with the network's token. */
    @Override
    public void onSocialLogin(SocialUserData userData) {
        showProgress(true);
        HttpRequester.loginSocialUser(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful() && HttpRequester.haveCookies()) {
                    onLoginSucceeded();
                } else {
                    DefaultStatusResponse error = HttpRequester.parseDefaultError(response);
                    onLoginFailed(error != null ? error.message : getString(R.string.error_try_again_later));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                onLoginFailed(t.getMessage());
            }
        }, userData.access_token, userData.provider);
    }

    private void onLoginFailed(String message) {
        showProgress(false);
        DialogHelper.showErrorMessage(this, instance(), message);
    }

    @Override
    public void onAccessCodeValidated(AccessCode accessCode) {
        openMain();
    }

    @Override
    public void onUserLoggedIn() {
        openMain();
    }

    @Override
    public void onLoginRequired() {
        onLoginFailed(getString(R.string.error_try_again_later));
    }

    @Override
    public void onSessionError() {
        onLoginFailed(getString(R.string.error_try_again_later));
    }

    // Nobody has a profile to edit before logging in.
    @Override
    public void onEditSuccess() {
    }

    @Override
    public void onEditCancelled() {
    }

    @Override
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.login_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** There is no session to drop before the login. */
    @Override
    public void onCookiesCleanup() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GOOGLE_SIGN_IN) {
            loginFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
