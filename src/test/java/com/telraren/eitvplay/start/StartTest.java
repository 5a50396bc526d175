/*
 * Runs SplashActivity under Robolectric in several server states and checks which activity it
 * starts or which dialog it shows. The states are no session, the login screen turned off, a
 * session the server has forgotten, a stored session, and the server stopped with or without a
 * session. Each test assigns the shared splash field through setup() before calling awaitStarted
 * or awaitRetryDialog, because both helpers read it. When the splash starts a MainActivity, the
 * test builds that activity from the captured intent and waits on what it shows.
 */
package com.telraren.eitvplay.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.server.ApiServer;
import com.telraren.eitvplay.AppTestCase;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.download.DownloadFragment;
import com.telraren.eitvplay.userinterface.activities.LoginActivity;
import com.telraren.eitvplay.userinterface.activities.MainActivity;
import com.telraren.eitvplay.userinterface.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: SplashActivity routes to the login or the main screen, and copes with the server down.
 */
public class StartTest extends AppTestCase {

    private Activity splash;

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so the array holds on to
     * the first non-null one. The leading started[0] != null check stops later evaluations of the
     * condition from polling again and overwriting it with null.
     */
    private Intent awaitStarted() {
        Intent[] started = new Intent[1];
        await(() -> started[0] != null || (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return started[0];
    }

    private AlertDialog awaitRetryDialog() {
        // The dialog must be both an AlertDialog and still showing, since the latest dialog may be
        // one that has already been dismissed.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // Checking the message confirms that this is the retry dialog and not some other alert.
        assertEquals(splash.getString(R.string.general_fail_try_again), message.getText().toString());
        return dialog;
    }

    @Test
    public void withoutSessionTheLoginOpens() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutTheLoginScreenAVisitorReachesTheMainScreen() {
        // Turning off app_login_screen on the server's instance settings changes the route for a
        // visitor from LoginActivity to MainActivity.
        server.instance().addProperty("app_login_screen", false);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsOpensTheLoginWithoutError() throws Exception {
        logIn();
        server.stop();
        // Port 0 gives a fresh server on any free port, with no record of the session logIn made.
        // HttpRequester is re-initialised with its address because the old server is stopped.
        server = ApiServer.start(0);
        HttpRequester.init(RuntimeEnvironment.getApplication(), server.address(), "test");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // A null latest dialog shows that the unknown session led to the login without any error
        // dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aStoredSessionOpensTheMainScreenWithTheHomeAndRegistersTheDevice() {
        logIn();
        // Clearing the in-memory user makes the splash rely on the stored session alone.
        EitvApplication.currentUser = null;
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = awaitStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // Robolectric does not launch a started activity by itself, so MainActivity is built from
        // the captured intent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        await(() -> find(activity.findViewById(R.id.main_container), "Ocean Life") != null);
        await(() -> server.devices().stream().anyMatch(device -> device.userId().equals("101")));
    }

    @Test
    public void serverDownWithAStoredSessionOpensTheMainScreen() {
        logIn();
        server.stop();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = awaitStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // With the server stopped, the main container is expected to hold a DownloadFragment.
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof DownloadFragment);
    }

    @Test
    public void serverDownWithNothingStoredOffersTheRetryAgain() {
        server.stop();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog first = awaitRetryDialog();
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog is compared by identity: retrying must produce a new dialog instance, and the
        // check after it confirms that no activity was started in between.
        await(() -> ShadowDialog.getLatestDialog() != first);
        awaitRetryDialog();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
