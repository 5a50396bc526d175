/*
 * Lets the signed-in user delete their account. onCreateView builds a form that asks for the
 * password unless the account is linked to Google or Facebook. A click checks the password and
 * asks for confirmation, and deleteUser then sends the removal request with this fragment as the
 * Retrofit callback. onResponse and onFailure hide the progress overlay and either tell the
 * listener the account is gone or show an error dialog. setUser must run before the view is
 * created, because onCreateView reads the user's info without a null check.
 */
package com.telraren.eitvplay.achievement;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.model.user.UserInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.ui.common.dialogs.DialogHelper;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;
import com.telraren.eitvplay.utils.InstanceStyler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the raw Callback, so any response body type reaches onResponse, which checks for
 * DefaultStatusResponse itself.
 */
public class DeleteAccountFragment extends BaseFragment implements Callback {

    /**
     * Read once, when the fragment object is built. It may be null: styling is then skipped, and
     * the null is passed as it is to DialogHelper.
     */
    private Instance instance = EitvApplication.getInstance().getCurrentInstance();

    private RelativeLayout progressLayout;
    private DeleteAccountListener listener;
    private User user;
    /**
     * Starts true and becomes false in onCreateView for Google or Facebook accounts. It decides
     * both whether the typed password is checked and whether it is sent.
     */
    private boolean passwordRequired = true;

    /**
     * Sends the delete request and shows the overlay; the result arrives later in onResponse or
     * onFailure. When usePass is false the typed text is dropped and an empty password is sent, so
     * a social account never sends what is in the hidden field.
     */
    private void deleteUser(String id, String pass, boolean usePass) {
        if (!usePass) {
            pass = "";
        }

        HttpRequester.removeUser(this, id, pass, usePass);
        setProgressVisible(true);
    }

    /**
     * Guarded because progressLayout stays null until onCreateView has run.
     */
    private void setProgressVisible(boolean visible) {
        if (progressLayout != null) {
            progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setUser(User user) {
        this.user = user;
    }

    public void setListener(DeleteAccountListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_delete, container, false);

        AppCompatTextView deleteLabel = rootView.findViewById(R.id.delete_account_label);
        AppCompatTextView deleteTxt = rootView.findViewById(R.id.delete_account_txt);
        CustomInputField passwordField = rootView.findViewById(R.id.delete_account_pass_field);
        AppCompatButton deleteAccountBtn = rootView.findViewById(R.id.delete_account_btn);

        progressLayout = rootView.findViewById(R.id.delete_progress_layout);
        ProgressBar deleteProgressBar = rootView.findViewById(R.id.delete_progress_bar);
        // With no current instance all styling is skipped and the layout defaults stay.
        if (instance != null) {
            InstanceStyler.styleProgressBar(deleteProgressBar, instance);
            InstanceStyler.styleButton(deleteAccountBtn, instance);
            InstanceStyler.styleInputField(passwordField, instance);
            InstanceStyler.styleBodyText(deleteLabel, instance);
            InstanceStyler.styleBodyText(deleteTxt, instance);
        }

        // Accounts signed in through Google or Facebook have no password to confirm
        UserInfo info = user.userInfo;
        if (info.google || info.facebook) {
            passwordField.setVisibility(View.GONE);
            passwordRequired = false;
        }

        deleteAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                try {
                    // Hides the keyboard before any dialog appears. A failure here is only
                    // printed, so the click still goes on to validation.
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                // A detached fragment ignores the click, since both dialogs need the activity.
                if (activity != null) {
                    final String password = passwordField.getText();
                    // A required password needs at least 6 characters: "abc12" (5) shows the
                    // invalid-password message, while "abc123" (6) goes on to confirmation. For
                    // social accounts the result is ignored.
                    boolean isValid = !password.isEmpty() && password.length() >= 6;
                    if (passwordRequired && !isValid) {
                        DialogHelper.showMessage(activity, instance, activity.getString(R.string.invalid_password));
                    } else {
                        // The request is sent only if the user accepts the confirmation dialog.
                        // password is final, so the runnable uses the text as it was at click
                        // time.
                        Runnable confirmRunnable = new Runnable() {
                            @Override
                            public void run() {
                                deleteUser(user.userInfo.id, password, passwordRequired);
                            }
                        };

                        DialogHelper.showConfirmation(activity, instance, activity.getString(R.string.delete_my_account), activity.getString(R.string.delete_account_confirm), confirmRunnable, true);
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Reached when no HTTP response came back at all. The overlay is hidden before the dialog
        // is shown.
        setProgressVisible(false);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            EitvApplication.log(DeleteAccountFragment.class.getSimpleName(), "User delete failed: Server error");
            DialogHelper.showMessage(activity, instance, activity.getString(R.string.general_fail_message));
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Stays true unless the call succeeded and the body is a DefaultStatusResponse. A
        // successful status with any other body, or none, still counts as an error.
        boolean error = true;

        if (response.isSuccessful()) {
            DefaultStatusResponse res = null;
            Object o = response.body();
            if (o instanceof DefaultStatusResponse) {
                res = (DefaultStatusResponse) o;
            }

            if (res != null) {
                error = false;
                // userId is only used for the log line; a missing userInfo logs an empty id.
                String userId = "";
                if (user.userInfo != null) {
                    userId = user.userInfo.id;
                }

                EitvApplication.log(DeleteAccountFragment.class.getSimpleName(), "User Deleted" + userId);

                // Without a listener nothing reacts to the deletion beyond the log entry.
                if (listener != null) {
                    listener.onAccountDeleted();
                    setProgressVisible(false);
                }
            }
        }

        if (error) {
            setProgressVisible(false);
            // The error dialog appears while the fragment is still attached: the server's message
            // when the error body parses, a general one otherwise.
            DefaultStatusResponse errorResponse = HttpRequester.parseDefaultError(response);
            FragmentActivity activity = getActivity();
            if (errorResponse != null && activity != null) {
                EitvApplication.log(DeleteAccountFragment.class.getSimpleName(), "User delete failed: " + errorResponse.message);
                DialogHelper.showMessage(activity, instance, errorResponse.message);
            } else if (activity != null) {
                DialogHelper.showMessage(activity, instance, activity.getString(R.string.general_fail_message));
            }
        }
    }

}
