/*
 * Opens EitvPlayerActivity with a media intent after logging in, then judges playback by what the
 * replacement server receives and by the state of the player's views. Helpers build the activity,
 * read ExoPlayer's Player from its PlayerView, post a position report the way the player does, and
 * ask whether a playlist request reached a given path. Tests call the activity's playback
 * callbacks (started, paused, finished, progress) themselves to stand for player events, since no
 * media is decoded. Many checks wait on the server's view records, filtered by id and by action
 * such as impression, start or statistics.
 */
package com.telraren.eitvplay.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.server.ApiServer;
import com.telraren.eitvplay.AppTestCase;
import com.telraren.eitvplay.player.playback.ParentalDialog;
import com.telraren.eitvplay.userinterface.activities.SubscribeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * EitvPlayerActivity opened as BaseActivity.playMedia opens it, against the API server's
 * replacement: under Robolectric ExoPlayer does not decode, so the tests follow what reaches the
 * server (the stream requests with their cookie, the views).
 */
public class PlayerTest extends AppTestCase {

    /**
     * Replaced by play in each test.
     */
    private EitvPlayerActivity activity;

    private void play(String collection, String id, String type) {
        // Logging in first makes the stream requests carry the session cookie that the first test
        // checks.
        logIn();
        GeneralMediaInfo media = new GeneralMediaInfo();
        media.collection = collection;
        media.id = id;
        media.type = type;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EitvPlayerActivity.class);
        intent.putExtra("media_info", media);
        activity = Robolectric.buildActivity(EitvPlayerActivity.class, intent).setup().get();
    }

    /** The player as the user sees it (ExoPlayer's). */
    private Player player() {
        PlayerView view = activity.findViewById(R.id.media_player_video_view);
        // Null until the PlayerView exists, which lets waits call player() before the layout is
        // ready.
        return view == null ? null : view.getPlayer();
    }

    /** The player reports the position, as it does on pause. */
    private static void report(String collection, String id, long seconds, String playlistId) {
        // A one-element array lets the anonymous callback set a flag that the await lambda can
        // read, and a failure throws from the callback.
        final boolean[] reported = new boolean[1];
        // The report uses the statistics action, the same action the saved-position test looks
        // for, and passes seconds in two places.
        HttpRequester.newMediaViews(new retrofit2.Callback() {
            @Override
            public void onResponse(retrofit2.Call call, retrofit2.Response response) {
                reported[0] = true;
            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                throw new AssertionError(t);
            }
        }, collection, id, "statistics", seconds, seconds, false, playlistId);
        await(() -> reported[0]);
    }

    private boolean streamed(String collection, String id) {
        // Matches a playlist path such as videos/v1/play.m3u8.
        return server.streamRequests().stream().anyMatch(r -> r.path().equals(collection + "/" + id + "/play.m3u8"));
    }

    @Test
    public void videoStreamsWithTheSessionCookieAndCountsAView() {
        play("videos", ApiServer.TEST_VIDEO_ID, "video");

        // The stream path uses v1, so this test relies on TEST_VIDEO_ID being v1.
        await(() -> streamed("videos", "v1"));
        ApiServer.StreamRequest request = server.streamRequests().get(0);
        // The first stream request must carry the _eitv_session cookie; the cookie itself is the
        // failure message.
        assertTrue(request.cookie(), request.cookie().contains("_eitv_session="));
        await(() -> server.views().stream().anyMatch(v -> v.id().equals("v1") && v.action().equals("impression")));
    }

    @Test
    public void playlistOpensItsFirstItemAndUnlocksTheNextOnceHalfIsWatched() {
        play("playlists", "pl1", "playlist");
        await(() -> streamed("videos", "v1"));
        ImageView nextThumb = activity.findViewById(R.id.next_media_thumb);
        await(() -> activity.findViewById(R.id.next_media_layout).getVisibility() == View.VISIBLE);
        // An alpha of 100 out of 255 marks the next item as locked.
        assertEquals(100, nextThumb.getImageAlpha());

        // Locked: the tap is ignored.
        activity.findViewById(R.id.next_media_layout).performClick();
        // Idling runs the click's work, so the check below would see a stream if one had started.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(streamed("videos", "v5"));

        // The player reports 60 of v1's 120 s; the progress tick then asks the server again.
        report("videos", "v1", 60, "pl1");
        // The progress call rereads what the server holds; half of v1's length is the threshold,
        // after which the thumbnail turns fully opaque at 255.
        activity.onViewProgress(60_000, 60);
        await(() -> nextThumb.getImageAlpha() == 255);

        activity.findViewById(R.id.next_media_layout).performClick();
        await(() -> streamed("videos", "v5"));
    }

    @Test
    public void protectedItemAsksForThePinAndOnlyTheRightOneUnlocksIt() {
        play("videos", "v2", "video");
        // For v2 a ParentalDialog shows instead of playback.
        await(() -> ShadowDialog.getLatestDialog() instanceof ParentalDialog);
        ParentalDialog dialog = (ParentalDialog) ShadowDialog.getLatestDialog();

        ((EditText) dialog.findViewById(R.id.parental_pin)).setText("0000");
        dialog.findViewById(R.id.parental_ok).performClick();
        // A wrong PIN shows the error and keeps the dialog open with no stream; the right PIN
        // closes it and starts the stream.
        await(() -> dialog.findViewById(R.id.parental_error).getVisibility() == View.VISIBLE);
        assertTrue(dialog.isShowing());
        assertFalse(streamed("videos", "v2"));

        ((EditText) dialog.findViewById(R.id.parental_pin)).setText("1234");
        dialog.findViewById(R.id.parental_ok).performClick();
        await(() -> streamed("videos", "v2"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void paidItemNotBoughtLeadsToTheSubscribeScreen() {
        play("videos", "v4", "video");
        // v4 is paid and not bought, so a lock overlay shows instead of playback.
        View lock = activity.findViewById(R.id.eitv_player_tvod_lock);
        await(() -> lock.getVisibility() == View.VISIBLE);

        lock.performClick();
        // The lock starts SubscribeActivity at once, passing the media under the extra key
        // mediaInfo.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("v4", ((GeneralMediaInfo) started.getSerializableExtra("mediaInfo")).id);
        assertFalse(streamed("videos", "v4"));
    }

    @Test
    public void refusedViewsStopThePlayerAndOfferRetry() {
        play("videos", ApiServer.TEST_VIDEO_ID, "video");
        await(() -> streamed("videos", "v1"));

        // The same report twice within a second: the server answers 429.
        activity.onPlaybackStarted();
        activity.onPlaybackStarted();
        // The 429 reply brings up a retry option on the player.
        await(() -> activity.findViewById(R.id.player_options_retry) != null);

        // Counted before the retry, so a new stream request shows that playback restarted.
        int before = server.streamRequests().size();
        // Past the server's one-second window, the impression of the retry is not refused again.
        try {
            // Real time is slept here, not looper time, because the window is kept by the server.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        activity.findViewById(R.id.player_options_retry).performClick();
        // The retry option must also disappear once playback resumes.
        await(() -> server.streamRequests().size() > before && activity.findViewById(R.id.player_options_retry) == null);
    }

    @Test
    public void aRefusalThatComesBackAfterThePlayerIsLeftIsIgnored() {
        play("videos", ApiServer.TEST_VIDEO_ID, "video");
        await(() -> streamed("videos", "v1"));
        // The same report twice within a second: the second is refused once the player has gone.
        activity.onPlaybackStarted();
        activity.onPlaybackStarted();
        // The player is left before the refusal returns, so the late 429 arrives at a finishing
        // activity.
        activity.onBackPressed();
        await(activity::isFinishing);
        long end = System.currentTimeMillis() + 500;
        // Half a second lets the late reply come back; exactly one start view may have been
        // recorded.
        await(() -> System.currentTimeMillis() > end);
        assertEquals(1, server.views().stream().filter(v -> v.action().equals("start")).count());
    }

    @Test
    public void leavingThePlayerSavesThePosition() {
        play("videos", ApiServer.TEST_VIDEO_ID, "video");
        // The duration reads 4000 ms, so the seek to 3000 stays inside the stream.
        await(() -> player() != null && player().getDuration() == 4000);
        activity.onPlaybackStarted();
        // Idling lets the start report run before the seek.
        shadowOf(Looper.getMainLooper()).idle();
        player().seekTo(3000);

        activity.onBackPressed();
        await(activity::isFinishing);
        // The statistics body's time is in seconds: 3000 ms is recorded as 3.
        await(() -> server.views().stream().anyMatch(v -> v.id().equals("v1") && v.action().equals("statistics")
                && v.body().get("time").getAsLong() == 3));
    }

    @Test
    public void anItemPickedAfterAPauseCountsItsStart() {
        play("playlists", "pl2", "playlist");
        await(() -> streamed("videos", "v1"));
        activity.onPlaybackStarted();
        // The pause comes before the next item is picked, and that item's start must still be
        // counted.
        activity.onPlaybackPaused();

        ViewGroup list = activity.findViewById(R.id.player_media_list_container);
        // Child 1 of the media list opens v5.
        list.getChildAt(1).performClick();
        await(() -> streamed("videos", "v5"));
        activity.onPlaybackStarted();
        await(() -> server.views().stream().anyMatch(v -> v.id().equals("v5") && v.action().equals("start")));
    }

    @Test
    public void reopenedFromAListItResumesFromThePositionTheServerHolds() {
        logIn();
        // Logging in first lets report store 3 seconds for v1 with an empty playlist id, so the
        // reopened player must reach at least 3000 ms.
        report("videos", "v1", 3, "");
        play("videos", ApiServer.TEST_VIDEO_ID, "video");
        await(() -> player() != null && player().getCurrentPosition() >= 3000);
    }

    @Test
    public void theInfoPanelShowsTheDescription() {
        play("videos", ApiServer.TEST_VIDEO_ID, "video");
        await(() -> find(activity.findViewById(R.id.eitv_player_media_info_container), "Whales and reefs.") != null);
    }

    @Test
    public void theInfoPanelFollowsItsDownloadToPlayOffline() {
        play("videos", ApiServer.TEST_VIDEO_ID, "video");
        await(() -> activity.findViewById(R.id.player_info_button) != null);
        Button button = activity.findViewById(R.id.player_info_button);
        List<String> shown = new ArrayList<>();
        // The watcher records every label the button passes through, since the progress text is
        // gone by the time the wait ends.
        button.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shown.add(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        button.performClick();
        await(() -> button.getText().toString().equals("Play offline"));
        // The halfway progress label must have shown along the way.
        assertTrue(shown.toString(), shown.contains("Downloading… 50%"));
        button.performClick();
        // Once downloaded, the button starts an activity with offline set to true.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("offline", false));
    }

    @Test
    public void theNextPageOfAPlaylistPlaysOnWhenTheLastLoadedItemEnds() {
        play("playlists", "pl2", "playlist");
        await(() -> activity.findViewById(R.id.player_media_list_container) != null);
        ViewGroup list = activity.findViewById(R.id.player_media_list_container);
        // The first page holds three items, and child 2 is the audio a1, the last one loaded.
        await(() -> list.getChildCount() == 3);
        list.getChildAt(2).performClick();
        await(() -> streamed("audios", "a1"));

        // Ending the last loaded item fetches the next page: a2 streams and its items, such as
        // City Sounds, join the list.
        activity.onPlaybackFinished();
        await(() -> streamed("audios", "a2"));
        await(() -> find(list, "City Sounds") != null);
    }
}
