package com.telraren.eitvplay.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The plain encoding of values the app exchanges with the server (the device id it sends, the
 * Panaccess data it receives): Base64 of the UTF-8 text.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static String encode(String value) {
        // NO_WRAP leaves out line breaks. The DEFAULT flag in decode accepts text with or without
        // them, so both forms decode.
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String value) {
        return new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
