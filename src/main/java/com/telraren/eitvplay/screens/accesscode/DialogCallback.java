package com.telraren.eitvplay.screens.accesscode;

/**
 * The access-code dialog's listener: AccessCodeDialog gets it from
 * BaseActivity.showAccountFragment and LoginFragment. Its callbacks come with that dialog.
 */
public interface DialogCallback {
}
