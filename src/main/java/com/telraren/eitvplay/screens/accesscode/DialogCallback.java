package com.telraren.eitvplay.screens.accesscode;

import com.telraren.eitvcloudapi.model.AccessCode;

/**
 * The access-code dialog's listener: AccessCodeDialog gets it from
 * BaseActivity.showAccessCodeDialog and LoginFragment.
 */
public interface DialogCallback {
    /** The server accepted the code typed in. */
    void onAccessCodeValidated(AccessCode accessCode);
}
