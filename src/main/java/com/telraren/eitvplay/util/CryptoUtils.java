package com.telraren.eitvplay.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Base64;

import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvplay.config.AppConfig;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing, AES encryption and the access rules built on them.
 */
public final class CryptoUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private CryptoUtils() {
    }

    /**
     * The hex SHA-256 of the value. Download folders are named with it, so a user or media id never
     * appears in a path.
     */
    public static String hash(String value) {
        StringBuilder hex = new StringBuilder();
        for (byte b : sha256(value)) {
            // Each byte becomes two lowercase hex digits; Formatter treats a negative byte as
            // unsigned, so -1 gives "ff". The result is always 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * AES-encrypts the text under a 128-bit key taken from the SHA-256 of the given key. The result
     * is the random IV followed by the cipher text, the form decrypt(byte[], String) reads.
     */
    public static byte[] encrypt(String content, String key) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // No IV is given, so the cipher makes a random one on each call; the same text never
        // encrypts the same way twice.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
        byte[] body = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
        // The first 16 bytes (one AES block) hold the IV and the cipher text follows; copyOf sizes
        // the array for both.
        byte[] result = Arrays.copyOf(cipher.getIV(), IV_LENGTH + body.length);
        System.arraycopy(body, 0, result, IV_LENGTH, body.length);
        return result;
    }

    /**
     * Reverses encrypt(String, String).
     */
    public static String decrypt(byte[] data, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV is read back from the first 16 bytes, and only the bytes after them are
        // decrypted.
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, IV_LENGTH));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    /**
     * Decrypts a value the server sends encrypted (Base64 of encrypt's output), such as a user id,
     * with the key set in AppConfig. With no key set the server sends such values plain, and they are
     * returned as they are.
     */
    public static String decrypt(String value) {
        String key = AppConfig.getCryptoKey();
        if (key.isEmpty()) {
            return value;
        }
        try {
            // Bad Base64 and a failed decryption both end as IllegalArgumentException.
            return decrypt(Base64.decode(value, Base64.DEFAULT), key);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("value is not encrypted with the configured key", e);
        }
    }

    /**
     * Whether the user may not open an item. A private item needs a logged-in user when
     * requireLogin is set. An item the server marks restricted stays closed unless it is opened
     * from a user group the user subscribes to.
     */
    public static boolean isRestricted(boolean restricted, boolean requireLogin, String security, User user, UserGroupInfo userGroupInfo) {
        // The login rule comes first: a private item without a user is closed even when it is not
        // restricted.
        if (requireLogin && "private".equals(security) && user == null) {
            return true;
        }
        // A restricted item opens only through a group whose subscribed flag is true; without a
        // group it stays closed.
        return restricted && (userGroupInfo == null || !userGroupInfo.subscribed);
    }

    /**
     * Low-RAM devices keep hardware acceleration off: its extra memory costs them more than it gives.
     */
    public static boolean shouldDisableHardwareAcceleration(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.isLowRamDevice();
    }

    private static SecretKeySpec secretKey(String key) {
        // The first 16 bytes of the SHA-256 make a 128-bit key, so a key string of any length
        // works.
        return new SecretKeySpec(Arrays.copyOf(sha256(key), 16), "AES");
    }

    private static byte[] sha256(String value) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
