/*
 * Keeps one Google Analytics client and a map of trackers keyed by property id, and sends each
 * screen view to every tracker in the map. initialize must run before ensureTracker, which throws
 * otherwise; sendScreenView does not check and sends nothing while the map is empty.
 */
package com.telraren.eitvplay.player.analytics;

import android.content.Context;

import com.telraren.eitvcloudapi.network.HttpRequester;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AnalyticsTracker {
    private static AnalyticsTracker instance;

    private boolean initialized;
    private GoogleAnalytics googleAnalytics;

    private final HashMap<String, Tracker> trackers = new HashMap<>();

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }

        return instance;
    }

    /**
     * Adds a tracker for an id only once; a second call with the same id keeps the first tracker.
     */
    public synchronized void ensureTracker(String id) {
        if (!initialized) {
            throw new InternalError("EitvAnalyticsTracker not initialized! Call 'initialize' first!");
        }

        if (!trackers.containsKey(id)) {
            Tracker tracker = googleAnalytics.newTracker(id);
            trackers.put(id, tracker);
        }
    }

    /**
     * Only the first call acts and later contexts are ignored; it registers one tracker under a
     * fixed id before marking the object ready.
     */
    public synchronized void initialize(Context context) {
        if (!initialized) {
            googleAnalytics = GoogleAnalytics.getInstance(context);

            trackers.put("UA-XXXXXXXX-X", googleAnalytics.newTracker("UA-XXXXXXXX-X"));

            initialized = true;
        }
    }

    public synchronized void sendScreenView(String instanceName, String screenName) {
        for (Tracker t : trackers.values()) {
            // The same name, such as 'AndroidPlayer <server> shop/home' for instance shop and
            // screen home, is set on every tracker before its hit is built.
            t.setScreenName(String.format("AndroidPlayer %s %s/%s", HttpRequester.SERVER, instanceName, screenName));
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
