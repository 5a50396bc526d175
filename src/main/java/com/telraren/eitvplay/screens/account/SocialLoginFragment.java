/*
 * Builds one form for three cases, checked in the same order in onCreateView, submit and
 * onResponse: social sign-in data first, then a logged-in user, then a new sign-up. loginListener
 * must be set for the social and edit cases, because it is called there without a null check.
 * Submitting shows the progress bar and disables the button until onResponse or onFailure. Success
 * goes to the listener or, for a new sign-up, to a message that pops back to the previous screen;
 * failure shows an error dialog.
 */
package com.telraren.eitvplay.screens.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.requests.posts.login.FormUserData;
import com.telraren.eitvcloudapi.network.requests.posts.login.SocialUserData;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvcloudapi.network.responses.FormUserResponse;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.ui.common.dialogs.DialogHelper;
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;
import com.telraren.eitvplay.utils.InstanceStyler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The account form. With social sign-in data it finishes a sign-up through that network; with a
 * user it edits that user's name and password; otherwise it signs up with name, e-mail and
 * password, and the new account then confirms its e-mail before it can log in.
 */
public class SocialLoginFragment extends BaseFragment implements Callback {

    /**
     * When this is set, it selects the social path everywhere in this class, and all form fields
     * are hidden.
     */
    private SocialUserData socialUserData;
    private SocialLoginListener loginListener;
    private CustomInputField nameField, emailField, passwordField, passwordConfirmField;
    private AppCompatButton submitButton;
    private ProgressBar progressBar;

    public void setSocialUserData(SocialUserData socialUserData) {
        this.socialUserData = socialUserData;
    }

    public void setLoginListener(SocialLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.social_login_fragment, container, false);
        AppCompatTextView title = rootView.findViewById(R.id.social_login_title);
        nameField = rootView.findViewById(R.id.social_login_name);
        emailField = rootView.findViewById(R.id.social_login_email);
        passwordField = rootView.findViewById(R.id.social_login_password);
        passwordConfirmField = rootView.findViewById(R.id.social_login_password_confirm);
        submitButton = rootView.findViewById(R.id.social_login_submit);
        progressBar = rootView.findViewById(R.id.social_login_progress);

        Instance instance = getInstance();
        InstanceStyler.styleBackground(rootView, instance);
        InstanceStyler.styleBodyText(title, instance);
        // fields and hints are parallel arrays: index i pairs a field with its hint, so both
        // arrays must keep the same length and order.
        CustomInputField[] fields = {nameField, emailField, passwordField, passwordConfirmField};
        int[] hints = {R.string.social_login_name, R.string.social_login_email, R.string.social_login_password,
                R.string.social_login_password_confirm};
        for (int i = 0; i < fields.length; i++) {
            fields[i].setHint(getString(hints[i]));
            InstanceStyler.styleInputField(fields[i], instance);
            // The network already knows who signs up.
            fields[i].setVisibility(socialUserData != null ? View.GONE : View.VISIBLE);
        }
        InstanceStyler.styleButton(submitButton, instance);
        InstanceStyler.styleProgressBar(progressBar, instance);

        if (socialUserData != null) {
            title.setText(R.string.social_login_title_social);
        } else if (getUser() != null) {
            title.setText(R.string.social_login_title_edit);
            nameField.setText(getUser().userInfo.name);
            emailField.setText(getUser().userInfo.email);
            emailField.setEnabled(false);
        }
        submitButton.setOnClickListener(v -> submit());
        return rootView;
    }

    private void submit() {
        setLoading(true);
        // The social path only adds the app's language to the data it was given; the form path
        // builds its data from the fields.
        String language = EitvApplication.instanceInfo.language;
        if (socialUserData != null) {
            socialUserData.language = language;
            HttpRequester.submitNewSocialUser(this, socialUserData);
        } else {
            // For a logged-in user the server applies the form to that account.
            FormUserData data = new FormUserData();
            data.name = nameField.getText().trim();
            data.email = emailField.getText().trim();
            // Passwords are sent as typed, without trimming, unlike the name and the e-mail.
            data.password = passwordField.getText();
            data.password_confirmation = passwordConfirmField.getText();
            // An edit keeps the user's own stored language; a new sign-up takes the app's.
            data.language = getUser() != null ? getUser().userInfo.language : language;
            HttpRequester.submitNewUser(this, data);
        }
    }

    /**
     * Both reply callbacks call this with false first, so the button is enabled again whatever the
     * outcome.
     */
    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        submitButton.setEnabled(!loading);
    }

    @Override
    public void onResponse(Call call, Response response) {
        setLoading(false);
        // Success needs all three: an HTTP success, a FormUserResponse body, and that body's own
        // success flag.
        if (response.isSuccessful() && response.body() instanceof FormUserResponse
                && ((FormUserResponse) response.body()).isSuccessful()) {
            if (socialUserData != null) {
                loginListener.onSocialLogin(socialUserData);
            } else if (getUser() != null) {
                loginListener.onEditSuccess();
            } else {
                // Back to the login, where the confirmed account logs in.
                DialogHelper.showTitledMessage(getContext(), getInstance(), "",
                        ((FormUserResponse) response.body()).message, () -> getParentFragmentManager().popBackStack());
            }
        } else {
            // An HTTP success that failed the form check has its body read as the status response;
            // any other reply has its error parsed from the response.
            DefaultStatusResponse error = response.isSuccessful()
                    ? (DefaultStatusResponse) response.body() : HttpRequester.parseDefaultError(response);
            // A missing error, or an error without a message, falls back to the generic try-again
            // text.
            DialogHelper.showErrorMessage(getContext(), getInstance(),
                    error != null && error.message != null ? error.message : getString(R.string.error_try_again_later));
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        setLoading(false);
        // A network failure shows the exception's message in an error dialog.
        DialogHelper.showErrorMessage(getContext(), getInstance(), t.getMessage());
    }
}
