package com.telraren.eitvplay.player.playback.panaccess;

import android.content.Context;

import com.panaccess.android.drm.DrmException;
import com.panaccess.android.drm.PanaccessDrm;

/**
 * Hands the logged-in user's Panaccess subscriber credentials and keys to the DRM SDK, which
 * then opens the protected channels.
 */
public class PanaccessSession {

    /** The SDK keeps the session for the whole app. */
    public PanaccessSession(Context context) {
    }

    /**
     * Passed straight to the SDK singleton. A DrmException from the SDK reaches the caller.
     */
    public void setCredentials(String username, String password) throws DrmException {
        PanaccessDrm.getInst().setCredentials(username, password);
    }

    /**
     * Same for the key and PIN.
     */
    public void setKeys(String key, String pin) throws DrmException {
        PanaccessDrm.getInst().setKeys(key, pin);
    }
}
