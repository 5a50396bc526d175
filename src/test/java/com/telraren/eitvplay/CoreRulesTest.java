package com.telraren.eitvplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.InstanceInfo;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.model.user.UserInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.server.ApiServer;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.database.DbHelper;
import com.telraren.eitvplay.ui.common.listeners.SessionListener;
import com.telraren.eitvplay.util.CryptoUtils;
import com.telraren.eitvplay.util.SessionHandler;
import com.telraren.eitvplay.util.StringUtil;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The rules of the app core that the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void sessionCheckEndsLoggedInLoginRequiredOrInError() throws Exception {
        ApiServer server = ApiServer.start(0);
        try {
            pointAt(server.port());
            assertEquals("login required", checkSession());
            assertNull(EitvApplication.currentUser);

            final boolean[] loggedIn = new boolean[1];
            HttpRequester.login(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    loggedIn[0] = response.isSuccessful();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                }
            }, ApiServer.TEST_LOGIN, ApiServer.TEST_PASSWORD);
            await(() -> loggedIn[0]);
            assertEquals("logged in", checkSession());
            assertEquals(EitvApplication.currentUser.userInfo.id, DbHelper.load().user.userInfo.id);
        } finally {
            server.stop();
        }

        try (ServerSocket socket = new ServerSocket(0)) {
            pointAt(socket.getLocalPort());
        }
        assertEquals("session error", checkSession());
    }

    @Test
    public void theOfflineCopyLoadsWhatWasSaved() {
        assertNull("nothing saved yet", DbHelper.load());
        Instance instance = new Instance();
        instance.instanceInfo = new InstanceInfo();
        instance.instanceInfo.language = "pt";
        User user = new User();
        user.userInfo = new UserInfo();
        user.userInfo.language = "es";

        DbHelper.save(instance, user);
        DbHelper stored = DbHelper.load();

        assertEquals("pt", stored.instance.instanceInfo.language);
        assertEquals("es", stored.user.userInfo.language);
    }

    @Test
    public void isRestrictedClosesPrivateItemsToGuestsAndRestrictedOnesOutsideASubscribedGroup() {
        User user = new User();
        UserGroupInfo subscribed = new UserGroupInfo();
        subscribed.subscribed = true;

        assertTrue(CryptoUtils.isRestricted(false, true, "private", null, null));
        assertFalse(CryptoUtils.isRestricted(false, false, "private", null, null));
        assertFalse(CryptoUtils.isRestricted(false, true, "private", user, null));
        assertTrue(CryptoUtils.isRestricted(true, true, "public", user, new UserGroupInfo()));
        assertFalse(CryptoUtils.isRestricted(true, true, "public", user, subscribed));
    }

    @Test
    public void encodedTextDecodesBack() {
        String deviceId = "fX3k-9q:ção";
        String encoded = StringUtil.encode(deviceId);
        assertNotEquals(deviceId, encoded);
        assertEquals(deviceId, StringUtil.decode(encoded));
    }

    private static void pointAt(int port) {
        HttpRequester.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + port + "/", "1.0");
    }

    private static String checkSession() {
        Host host = new Host();
        new SessionHandler(host).checkSession(true);
        await(() -> host.outcome != null);
        return host.outcome;
    }

    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("no outcome in 10 s", done.getAsBoolean());
    }

    /** A screen that records how the session check ended. */
    private static class Host extends Activity implements SessionListener {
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
