/*
 * Tests core helpers on the AppTestCase base: a session check with the server stopped, the access
 * rule of CryptoUtils.isRestricted, and the Base64 round trip of StringUtil. The session test
 * drives SessionHandler with a bare Activity that records which SessionListener callback ran.
 */
package com.telraren.eitvplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvplay.ui.common.listeners.SessionListener;
import com.telraren.eitvplay.util.CryptoUtils;
import com.telraren.eitvplay.util.SessionHandler;
import com.telraren.eitvplay.util.StringUtil;

import org.junit.Test;

/**
 * The rules of the app core that the screens rest on; the splash screen's paths are StartTest's.
 */
public class CoreRulesTest extends AppTestCase {

    @Test
    public void aSessionCheckOutsideTheSplashEndsInErrorWithTheServerDown() {
        // With the server stopped before the check, no reply can arrive, so the expected outcome
        // is onSessionError rather than login required.
        server.stop();
        Host host = new Host();
        new SessionHandler(host).checkSession(true);
        await(() -> host.outcome != null);
        assertEquals("session error", host.outcome);
    }

    @Test
    public void isRestrictedClosesPrivateItemsToGuestsAndRestrictedOnesOutsideASubscribedGroup() {
        User user = new User();
        UserGroupInfo subscribed = new UserGroupInfo();
        subscribed.subscribed = true;

        // A private item with no user is closed when the second flag is set and open when it is
        // not, and any user opens it.
        assertTrue(CryptoUtils.isRestricted(false, true, "private", null, null));
        assertFalse(CryptoUtils.isRestricted(false, false, "private", null, null));
        assertFalse(CryptoUtils.isRestricted(false, true, "private", user, null));
        // With the first flag set, even a public item is closed to a user whose group is not
        // subscribed, and it opens once the group's subscribed field is true.
        assertTrue(CryptoUtils.isRestricted(true, true, "public", user, new UserGroupInfo()));
        assertFalse(CryptoUtils.isRestricted(true, true, "public", user, subscribed));
    }

    @Test
    public void encodedTextDecodesBack() {
        // The id mixes ASCII punctuation with non-ASCII letters, so the round trip also checks
        // that both directions use UTF-8.
        String deviceId = "fX3k-9q:ção";
        String encoded = StringUtil.encode(deviceId);
        assertNotEquals(deviceId, encoded);
        assertEquals(deviceId, StringUtil.decode(encoded));
    }

    /** A screen that records how the session check ended. */
    private static class Host extends Activity implements SessionListener {
        /**
         * Stays null until a callback runs, and the test waits on that.
         */
        String outcome;

        @Override
        public void onLoginRequired() {
            outcome = "login required";
        }

        @Override
        public void onUserLoggedIn() {
            outcome = "logged in";
        }

        @Override
        public void onSessionError() {
            outcome = "session error";
        }
    }
}
