package com.telraren.eitvplay.cloud.control;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives the remote commands of a live event from the cloud control server and hands them to the
 * connected screen. It asks for new commands every few seconds while that screen is shown.
 */
public class CloudControlClient implements Callback {

    public interface Listener {
        void onFinishCommand();

        void onCloseCommand();

        void onStopCommand();

        /** A command the other callbacks do not name. */
        void onCommand(CloudCommand command);

        void onNext();

        void onPrevious();

        void onItemSelected(int index);

        void onItemFocused(int index);

        void onDismissed();
    }

    private static final long POLL_INTERVAL_MS = 5000;
    /**
     * One client per process, so connecting a new screen replaces the old listener.
     */
    private static CloudControlClient instance;

    /**
     * Main-looper handler, so polls are scheduled on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reads eventId when it runs, so a later connect changes what the next poll asks for.
     */
    private final Runnable poll = () -> HttpRequester.requestCloudCommands(this, this.eventId);
    private String eventId;
    private Listener listener;

    public static CloudControlClient getInstance() {
        if (instance == null) {
            instance = new CloudControlClient();
        }
        return instance;
    }

    /**
     * The listener gets the commands of this event from now on, in place of the one connected
     * before. The session cookie tells the server who the user is.
     */
    public void connect(String eventId, Listener listener, User user) {
        this.eventId = eventId;
        this.listener = listener;
        // Drops the pending poll so the new event is asked at once, not after the old delay.
        handler.removeCallbacks(poll);
        handler.post(poll);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // A detached fragment ends the loop, because no next poll is posted.
        if (listener instanceof Fragment && !((Fragment) listener).isAdded()) {
            return;
        }
        if (response.isSuccessful()) {
            try {
                // A malformed body, a missing "commands" key or a null command name lands in the
                // catch. The rest of that batch is lost, but polling goes on.
                JsonObject body = new Gson().fromJson(((ResponseBody) response.body()).string(), JsonObject.class);
                for (CloudCommand command : new Gson().fromJson(body.get("commands"), CloudCommand[].class)) {
                    dispatch(command);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The next poll comes 5 s after this reply, so the interval counts from the reply, not the
        // request.
        handler.postDelayed(poll, POLL_INTERVAL_MS);
    }

    /** Without the server the commands stop. */
    @Override
    public void onFailure(Call call, Throwable t) {
    }

    private void dispatch(CloudCommand command) {
        // A null name throws here and is caught in onResponse; only unknown names reach onCommand.
        switch (command.name) {
            case "finish":
                listener.onFinishCommand();
                break;
            case "close":
                listener.onCloseCommand();
                break;
            case "stop":
                listener.onStopCommand();
                break;
            case "next":
                listener.onNext();
                break;
            case "previous":
                listener.onPrevious();
                break;
            case "select":
                listener.onItemSelected(command.index);
                break;
            case "focus":
                listener.onItemFocused(command.index);
                break;
            case "dismiss":
                listener.onDismissed();
                break;
            default:
                listener.onCommand(command);
        }
    }
}
