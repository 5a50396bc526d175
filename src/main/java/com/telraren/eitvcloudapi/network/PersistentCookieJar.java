/*
 * Keeps an in-memory map of cookies keyed by name, domain and path, filled once from the stored
 * strings when the jar is built. Each response updates the map and rewrites the whole stored set.
 * Each request gets the unexpired cookies that match its URL. The non-private methods are
 * synchronized, and persist runs only inside them.
 */
package com.telraren.eitvcloudapi.network;

import android.content.SharedPreferences;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the server's cookies in SharedPreferences, so a session outlives the process. Each
 * cookie is stored in its Set-Cookie form and read back against the server address.
 */
class PersistentCookieJar implements CookieJar {

    private static final String COOKIES_KEY = "cookies";

    private final SharedPreferences prefs;
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    PersistentCookieJar(SharedPreferences prefs, HttpUrl serverUrl) {
        this.prefs = prefs;
        for (String stored : prefs.getStringSet(COOKIES_KEY, new HashSet<String>())) {
            // Parsing against serverUrl gives a host-only cookie, which is stored without a domain
            // attribute, the server's host again. A string that fails to parse is skipped.
            Cookie cookie = Cookie.parse(serverUrl, stored);
            if (cookie != null) {
                cookies.put(key(cookie), cookie);
            }
        }
    }

    /**
     * A cookie the server sends already expired removes the stored one of the same name.
     */
    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
        for (Cookie cookie : received) {
            cookies.remove(key(cookie));
            // A cookie the server expires, by max-age=0 or a past date, has expiresAt at or before
            // now. After the remove it is not put back, which deletes it.
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                cookies.put(key(cookie), cookie);
            }
        }
        // Runs even when nothing was received, rewriting the full set each time.
        persist();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> matching = new ArrayList<>();
        for (Cookie cookie : validCookies()) {
            if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        return matching;
    }

    synchronized List<Cookie> validCookies() {
        List<Cookie> valid = new ArrayList<>();
        for (Cookie cookie : cookies.values()) {
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                valid.add(cookie);
            }
        }
        return valid;
    }

    synchronized void clear() {
        cookies.clear();
        persist();
    }

    private void persist() {
        Set<String> stored = new HashSet<>();
        for (Cookie cookie : cookies.values()) {
            stored.add(cookie.toString());
        }
        prefs.edit().putStringSet(COOKIES_KEY, stored).apply();
    }

    private static String key(Cookie cookie) {
        // Same-named cookies for different domains or paths get separate entries, e.g.
        // sid|example.com|/ and sid|example.com|/api.
        return cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
    }
}
