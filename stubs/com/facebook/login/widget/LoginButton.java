package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's LoginButton: a click first runs the app's own click listener,
 * then stands in for Facebook's login screen: its result, holding a generated access token, goes
 * to the registered callback manager, which turns it into onSuccess (or onCancel for a result
 * without a token).
 */
public class LoginButton extends Button {
    private static final String EXTRA_ACCESS_TOKEN = "access_token";

    private OnClickListener externalListener;
    private CallbackManager callbackManager;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Continue with Facebook");
        }
        super.setOnClickListener(v -> {
            if (externalListener != null) {
                externalListener.onClick(v);
            }
            if (callbackManager != null) {
                Intent data = new Intent().putExtra(EXTRA_ACCESS_TOKEN, UUID.randomUUID().toString());
                callbackManager.onActivityResult(CallbackManagerImpl.LOGIN_REQUEST_CODE, Activity.RESULT_OK, data);
            }
        });
    }

    /** Kept to run before the login on every click, as the real button does. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        externalListener = listener;
    }

    /** The stand-in's login asks no one for permissions, so there is nothing to request. */
    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE, (resultCode, data) -> {
            String token = data != null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
            if (resultCode == Activity.RESULT_OK && token != null) {
                callback.onSuccess(new LoginResult(new AccessToken(token)));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }
}
