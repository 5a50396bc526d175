/*
 * onCreate draws a six-character code and styles the screen. onResume starts polling the server
 * with that code. Each answer either restarts the app from the splash or schedules the next poll
 * five seconds later. onPause removes a scheduled poll and cancels the request in flight, so
 * polling runs only while the screen is in front. The activity is its own Retrofit callback.
 */
package com.telraren.eitvplay.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.base.BaseActivity;
import com.telraren.eitvplay.userinterface.activities.SplashActivity;
import com.telraren.eitvplay.utils.InstanceStyler;

import java.security.SecureRandom;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Log in with a code: shows a new activation code, which a logged-in user enters on another
 * device, and asks the server every few seconds whether it was activated. Once it is, the app
 * starts again from the splash, which finds the session and opens the main screen.
 */
public class QrCodeActivity extends BaseActivity implements Callback {

    /**
     * Milliseconds between one answer and the next poll.
     */
    private static final long POLL_INTERVAL = 5000;
    /**
     * 32 characters, so each pick has 32 choices and a code has 32^6 = 1,073,741,824 possible
     * values.
     */
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private String code;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keeps the returned call so that onPause can cancel it.
     */
    private final Runnable poll = () -> pendingCall = HttpRequester.activationCodeLogin(this, code);
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code_activity);
        // A new code is drawn on each onCreate, so a recreated activity shows a different code.
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            builder.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        }
        code = builder.toString();
        AppCompatTextView codeText = findViewById(R.id.qr_code_text);
        codeText.setText(code);
        progressBar = findViewById(R.id.qr_code_progress);
        Instance instance = EitvApplication.getInstance().getCurrentInstance();
        InstanceStyler.styleBackground(findViewById(R.id.qr_code_layout), instance);
        InstanceStyler.styleBodyText(findViewById(R.id.qr_code_message), instance);
        InstanceStyler.styleAccentText(codeText, instance);
        InstanceStyler.styleProgressBar(progressBar, instance);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted rather than run directly, so the first poll goes out after onResume returns.
        handler.post(poll);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(poll);
        // pendingCall is null until the first poll has run.
        if (pendingCall != null) {
            pendingCall.cancel();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Activation needs HTTP success, a successful DefaultStatusResponse and a session cookie
        // stored by HttpRequester; any other answer schedules another poll.
        if (response.isSuccessful() && response.body() instanceof DefaultStatusResponse
                && ((DefaultStatusResponse) response.body()).isSuccessful() && HttpRequester.haveCookies()) {
            // The splash is started before finish, so the task keeps a screen.
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else {
            handler.postDelayed(poll, POLL_INTERVAL);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // The call cancelled in onPause ends up here; skipping the reschedule keeps a paused
        // screen from polling again.
        if (!call.isCanceled()) {
            handler.postDelayed(poll, POLL_INTERVAL);
        }
    }

    /** This screen shows no content fragments. */
    @Override
    public void showFragment(Fragment fragment) {
    }

    @Override
    public void showProgress(boolean show) {
        // progressBar is found in onCreate, so this must not be called before it.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** There is no session to drop before the code is activated. */
    @Override
    public void onCookiesCleanup() {
    }
}
