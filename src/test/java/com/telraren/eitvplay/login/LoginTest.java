/*
 * Exercises LoginActivity and the screens around it against the replacement API server: password
 * login, server errors, local validation, the verification resend, social sign-up, access codes,
 * leaving for the members login, and QR code activation. Most tests first run the session check as
 * the splash does and wait for EitvApplication.instanceInfo, because the login is only built after
 * the instance has loaded; openLogin bundles those steps. Success is judged by the next activity
 * Robolectric records as started, by the server's users and mails, or by whether HttpRequester
 * holds cookies. The QR test plays the second device itself, posting JSON to the server through
 * HttpURLConnection.
 */
package com.telraren.eitvplay.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.server.ApiServer;
import com.telraren.eitvplay.AppTestCase;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.qrcode.QrCodeActivity;
import com.telraren.eitvplay.screens.accesscode.AccessCodeDialog;
import com.telraren.eitvplay.userinterface.activities.AppMembersActivity;
import com.telraren.eitvplay.userinterface.activities.LoginActivity;
import com.telraren.eitvplay.userinterface.activities.MainActivity;
import com.telraren.eitvplay.userinterface.activities.SplashActivity;
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;
import com.telraren.eitvplay.util.SessionHandler;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The login screen as SplashActivity opens it, against the API server's replacement.
 */
public class LoginTest extends AppTestCase {

    /**
     * Set by openLogin, or built from an intent a test captured from another screen.
     */
    private LoginActivity activity;

    /** The splash's session check loads the instance, then opens the login. */
    private void openLogin() {
        // Running the check and waiting on instanceInfo keeps LoginActivity from being created
        // before the instance data has arrived.
        new SessionHandler(null).checkSession(true);
        await(() -> EitvApplication.instanceInfo != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Waiting for the scroll view to turn visible lets the screen finish starting before any
        // field is filled.
        await(() -> activity.findViewById(R.id.login_scrollview).getVisibility() == View.VISIBLE);
    }

    /**
     * Fills both fields and taps enter; any request runs asynchronously, so callers wait on its
     * outcome.
     */
    private void logInWith(String email, String password) {
        ((CustomInputField) activity.findViewById(R.id.login_email_field)).setText(email);
        ((CustomInputField) activity.findViewById(R.id.login_pass_field)).setText(password);
        activity.findViewById(R.id.login_enter_button).performClick();
    }

    private void awaitMain() {
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can take it
        // for the assertion.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static AlertDialog awaitDialog(String message) {
        // Matches only a showing AlertDialog whose message view holds exactly the given text, so
        // an earlier dialog with other text keeps the wait going.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void rightPasswordReachesMain() {
        openLogin();
        logInWith(ApiServer.TEST_LOGIN, ApiServer.TEST_PASSWORD);
        awaitMain();
        // The signed-in user's email shows that the session was built from the server's reply.
        assertEquals(ApiServer.TEST_LOGIN, EitvApplication.currentUser.userInfo.email);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        openLogin();
        logInWith(ApiServer.TEST_LOGIN, "wrong-password");
        awaitDialog(ApiServer.WRONG_LOGIN_MESSAGE);
        // The refused login must leave no cookie in HttpRequester.
        assertFalse(HttpRequester.haveCookies());
    }

    @Test
    public void shortPasswordIsRefusedWithoutRequest() {
        openLogin();
        logInWith(ApiServer.TEST_LOGIN, "12345");
        // Five characters are refused on the spot: the error sits in the field's own error view
        // right after the click, with no wait.
        TextView error = activity.findViewById(R.id.login_pass_field).findViewById(R.id.custom_input_error);
        assertEquals(activity.getString(R.string.invalid_password), error.getText().toString());
        // A request would have been answered with the wrong-login dialog by now.
        long end = System.currentTimeMillis() + 500;
        // The loop only spins for half a second so a stray request has time to bring its dialog,
        // and none may appear.
        await(() -> System.currentTimeMillis() > end);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unverifiedAccountOffersTheResend() {
        openLogin();
        // This account exists on the server but is unverified, so the reply leads to the resend
        // offer.
        logInWith("bruno@example.com", "secret456");
        AlertDialog offer = awaitDialog(activity.getString(R.string.login_resend_verification));
        // Accepting the offer sends the resend, after which a confirmation dialog and one recorded
        // verification mail must follow.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog(activity.getString(R.string.login_resend_verification_ok));
        assertEquals(new ApiServer.Mail("bruno@example.com", "verification"), server.mails().get(0));
    }

    @Test
    public void facebookSignInOfAnUnknownAccountOpensTheSignUp() {
        openLogin();
        // The count before sign-in is the index the new user will take in the server's list.
        int users = server.users().size();
        activity.findViewById(R.id.login_facebook_button).performClick();
        // An unknown social account leads to the sign-up form; submitting it creates a user
        // carrying its provider in _provider.
        await(() -> activity.findViewById(R.id.social_login_submit) != null);
        activity.findViewById(R.id.social_login_submit).performClick();
        awaitMain();
        assertEquals(users + 1, server.users().size());
        assertEquals("facebook", server.users().get(users).get("_provider").getAsString());
    }

    @Test
    public void googleSignInOfAnUnknownAccountOpensTheSignUp() {
        openLogin();
        int users = server.users().size();
        // The sign-in result is delivered by calling onActivityResult directly with request code
        // 2, RESULT_OK and an empty intent.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent());
        await(() -> activity.findViewById(R.id.social_login_submit) != null);
        activity.findViewById(R.id.social_login_submit).performClick();
        awaitMain();
        assertEquals("google", server.users().get(users).get("_provider").getAsString());
    }

    @Test
    public void aCodeAcceptedOnTheMainScreenIsNotAskedForAgainAtTheLogin() {
        // The flag is put into the instance before the session check, so the loaded instance
        // carries it and the main screen offers the access code.
        server.instance().addProperty("app_login_code", true);
        new SessionHandler(null).checkSession(true);
        await(() -> EitvApplication.instanceInfo != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Catalogue content on the main screen shows it has loaded before the menu is used.
        await(() -> find(main.findViewById(R.id.main_container), "Ocean Life") != null);
        shadowOf(main).clickMenuItem(R.id.menu_access_code);
        // Idling the main looper lets the access-code dialog show, so its field can be found.
        shadowOf(Looper.getMainLooper()).idle();
        ((CustomInputField) main.findViewById(R.id.access_code_field)).setText("ACCESS2024");
        main.findViewById(R.id.access_code_ok_btn).performClick();
        // The accepted code starts another activity, and that intent is reused to build the login.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);

        activity = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        await(() -> activity.findViewById(R.id.login_scrollview).getVisibility() == View.VISIBLE);
        // No AccessCodeDialog fragment may be attached, because the code was already accepted on
        // the main screen.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof AccessCodeDialog));
    }

    @Test
    public void aUserReachesTheMembersLoginFromTheMainScreen() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_app_members);
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(AppMembersActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Even though logIn ran first, opening the members screen leaves HttpRequester without
        // cookies.
        assertFalse(HttpRequester.haveCookies());
    }

    @Test
    public void createAccountSignsUpAndReturnsToTheLogin() {
        openLogin();
        activity.findViewById(R.id.login_create_account_btn).performClick();
        // Idling lets the sign-up form replace the login before its fields are looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((CustomInputField) activity.findViewById(R.id.social_login_name)).setText("Dora");
        ((CustomInputField) activity.findViewById(R.id.social_login_email)).setText("dora@example.com");
        ((CustomInputField) activity.findViewById(R.id.social_login_password)).setText("secret000");
        ((CustomInputField) activity.findViewById(R.id.social_login_password_confirm)).setText("secret000");
        activity.findViewById(R.id.social_login_submit).performClick();
        // Confirming the dialog returns to the login, whose scroll view must exist again.
        awaitDialog("Check your e-mail to confirm your account.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> activity.findViewById(R.id.login_scrollview) != null);
        assertEquals(new ApiServer.Mail("dora@example.com", "verification"), server.mails().get(0));
    }

    @Test
    public void aCodeActivatedOnAnotherDeviceLogsThisOneIn() throws Exception {
        new SessionHandler(null).checkSession(true);
        await(() -> EitvApplication.instanceInfo != null);
        // The QR screen shows a code that the other device then activates.
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
        String code = ((TextView) qr.findViewById(R.id.qr_code_text)).getText().toString();

        // The other device: a logged-in user enters the code.
        HttpURLConnection login = post("sessions.json", null,
                "{\"login\":\"" + ApiServer.TEST_LOGIN + "\",\"password\":\"" + ApiServer.TEST_PASSWORD + "\"}");
        // Only the name=value pair before the first semicolon is sent back as the Cookie header;
        // attributes such as Path are dropped.
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        // A 200 status means the code was accepted for the logged-in user.
        assertEquals(200, post("activations.json", cookie, "{\"code\":\"" + code + "\"}").getResponseCode());

        await(() -> {
            // Each poll moves the main looper's clock on by five seconds, so delayed work posted
            // by the QR screen runs without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return shadowOf(qr).peekNextStartedActivity() != null;
        });
        // After activation the QR screen opens the splash, and the app now holds a cookie.
        assertEquals(SplashActivity.class.getName(), shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
        assertTrue(HttpRequester.haveCookies());
    }

    /**
     * Posts JSON with an optional Cookie header and returns the connection so callers can read its
     * status and headers.
     */
    private HttpURLConnection post(String path, String cookie, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.address() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // Calling getResponseCode sends the request and reads the reply before the connection is
        // returned.
        connection.getResponseCode();
        return connection;
    }
}
