package com.telraren.eitvcloudapi.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.telraren.eitvcloudapi.model.VideoMediaInfoList;
import com.telraren.eitvcloudapi.network.exceptions.NoConnectivityException;
import com.telraren.eitvcloudapi.network.exceptions.TooManyRequestsException;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvcloudapi.server.ApiServer;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * HttpRequester against the API server's replacement, started in-process. A plain Application
 * gives the Context; the app's own start is not needed here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequesterTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        HttpRequester.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.port() + "/", "1.0");
    }

    @Test
    public void loginSetsTheSessionCookieAndAWrongPasswordGivesTheServerMessage() {
        Reply wrong = new Reply();
        HttpRequester.login(wrong, ApiServer.TEST_LOGIN, "not-the-password");
        wrong.await();
        assertEquals(ApiServer.WRONG_LOGIN_MESSAGE, HttpRequester.parseDefaultError(wrong.response).message);
        assertFalse(HttpRequester.haveCookies());

        Reply right = new Reply();
        HttpRequester.login(right, ApiServer.TEST_LOGIN, ApiServer.TEST_PASSWORD);
        right.await();
        assertTrue(((DefaultStatusResponse) right.response.body()).isSuccessful());
        assertTrue(HttpRequester.getCookies().startsWith("_eitv_session="));
    }

    @Test
    public void aListPages() {
        Reply first = new Reply();
        HttpRequester.requestVideoList(first, 1);
        first.await();
        Reply second = new Reply();
        HttpRequester.requestVideoList(second, 2);
        second.await();

        assertFalse(((VideoMediaInfoList) first.response.body()).getPagination().last);
        assertEquals(2, ((VideoMediaInfoList) second.response.body()).getPagination().current);
    }

    @Test
    public void http429FailsWithTooManyRequests() {
        Reply first = new Reply();
        HttpRequester.mediaViews(first, "videos", ApiServer.TEST_VIDEO_ID, "impression", 0, false, "");
        first.await();
        Reply repeated = new Reply();
        HttpRequester.mediaViews(repeated, "videos", ApiServer.TEST_VIDEO_ID, "impression", 0, false, "");
        repeated.await();

        assertTrue(repeated.error instanceof TooManyRequestsException);
    }

    @Test
    public void withTheServerDownACallFailsWithNoConnectivity() throws Exception {
        int freePort;
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        HttpRequester.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + freePort + "/", "1.0");

        Reply reply = new Reply();
        HttpRequester.requestHome(reply, 1);
        reply.await();

        assertTrue(reply.error instanceof NoConnectivityException);
    }

    @Test
    public void cancelAllRequestsSparesACallMadeToKeepRunning() {
        Reply cancelled = new Reply();
        Call cancelledCall = HttpRequester.requestHome(cancelled, 1);
        HttpRequester.setKeepRunningCalls(true);
        Reply kept = new Reply();
        HttpRequester.requestHome(kept, 1);

        HttpRequester.cancelAllRequests();
        cancelled.await();
        kept.await();

        assertTrue(cancelledCall.isCanceled());
        assertNotNull(cancelled.error);
        assertTrue(kept.response.isSuccessful());
    }

    /**
     * Records the reply; replies are posted to the main looper, which await runs.
     */
    private static class Reply implements Callback {
        Response response;
        Throwable error;

        @Override
        public void onResponse(Call call, Response response) {
            this.response = response;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            this.error = t;
        }

        void await() {
            long end = System.currentTimeMillis() + 10_000;
            while (response == null && error == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            assertTrue("no reply in 10 s", response != null || error != null);
        }
    }
}
