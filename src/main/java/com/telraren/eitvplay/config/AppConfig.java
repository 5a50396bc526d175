package com.telraren.eitvplay.config;

import com.telraren.aztvplay.R;
import com.telraren.eitvplay.EitvApplication;

/**
 * The app's build settings, read from res/values/config.xml.
 */
public final class AppConfig {

    /**
     * Not instantiated; all members are static.
     */
    private AppConfig() {
    }

    /** Whether screens take their colours from the instance instead of the app's own theme. */
    public static boolean useInstanceColors() {
        // Read on each call, so the Application must already be created.
        return EitvApplication.getInstance().getResources().getBoolean(R.bool.use_instance_colors);
    }

    /** The key shared with the server for encrypted values; empty when the server sends them plain. */
    public static String getCryptoKey() {
        return EitvApplication.getInstance().getString(R.string.crypto_key);
    }
}
