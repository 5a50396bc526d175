package com.telraren.eitvplay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telraren.aztvplay.R;

import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.server.ApiServer;
import com.telraren.eitvplay.util.SessionHandler;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the screen tests: each test gets the API server's replacement on a free port of
 * 127.0.0.1, with the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Static state outlives a test under Robolectric.
        EitvApplication.currentUser = null;
        EitvApplication.instanceInfo = null;
        // Port 0 lets the system pick a free port, and address() reports the one chosen. "test" is
        // the version the settings screen shows.
        server = ApiServer.start(0);
        HttpRequester.init(RuntimeEnvironment.getApplication(), server.address(), "test");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, as replies from the server arrive (20 s at most).
     */
    public static void await(BooleanSupplier condition) {
        // The deadline is 20,000 ms from now, checked once per loop.
        long end = System.currentTimeMillis() + 20_000;
        boolean met;
        // The condition is checked before the first idle, so one that already holds returns at
        // once. met keeps the last check, so the assertion reports the state at the deadline.
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            // Replies are delivered on the main looper, which runs only when idled here.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep gives the server's threads time between idles without spinning.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not met in 20 s", met);
    }

    /** On the subscription screen: taps cancel, types the password in its dialog and confirms it. */
    protected static void confirmCancel(Activity subscribe, String password) {
        subscribe.findViewById(R.id.subscription_action_bt).performClick();
        // This is the dialog the tap on the line above just showed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The shown text view of the tree that holds the text, or null. */
    public static TextView find(View view, String text) {
        // The match is a substring, depth-first, and takes the first hit in child order: "Nature"
        // also finds "Nature Course". isShown also requires every ancestor to be visible.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs in as the server's test user. */
    protected void logIn() {
        logIn(ApiServer.TEST_LOGIN, ApiServer.TEST_PASSWORD);
    }

    /**
     * Logs in with the e-mail and password and runs the session check, as the splash screen does,
     * so that the current instance and user are set.
     */
    protected void logIn(String login, String password) {
        // This is an array so the anonymous callback can set it.
        final boolean[] done = new boolean[1];
        HttpRequester.login(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                done[0] = true;
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                done[0] = true;
            }
        }, login, password);
        // Either outcome ends the wait. A failed login shows up as a timeout in the next await.
        await(() -> done[0]);
        new SessionHandler(null).checkSession(true);
        await(() -> EitvApplication.currentUser != null);
    }
}
