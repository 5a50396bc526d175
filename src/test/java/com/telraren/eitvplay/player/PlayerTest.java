package com.telraren.eitvplay.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.server.ApiServer;
import com.telraren.eitvplay.AppTestCase;
import com.telraren.eitvplay.player.playback.ParentalDialog;
import com.telraren.eitvplay.userinterface.activities.SubscribeActivity;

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

    private EitvPlayerActivity activity;

    private void play(String collection, String id, String type) {
        logIn();
        GeneralMediaInfo media = new GeneralMediaInfo();
        media.collection = collection;
        media.id = id;
        media.type = type;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EitvPlayerActivity.class);
        intent.putExtra("media_info", media);
        activity = Robolectric.buildActivity(EitvPlayerActivity.class, intent).setup().get();
    }

    private boolean streamed(String collection, String id) {
        return server.streamRequests().stream().anyMatch(r -> r.path().equals(collection + "/" + id + "/play.m3u8"));
    }

    @Test
    public void videoStreamsWithTheSessionCookieAndCountsAView() {
        play("videos", ApiServer.TEST_VIDEO_ID, "video");

        await(() -> streamed("videos", "v1"));
        ApiServer.StreamRequest request = server.streamRequests().get(0);
        assertTrue(request.cookie(), request.cookie().contains("_eitv_session="));
        await(() -> server.views().stream().anyMatch(v -> v.id().equals("v1") && v.action().equals("impression")));
    }

    @Test
    public void playlistOpensItsFirstItemAndUnlocksTheNextOnceHalfIsWatched() {
        play("playlists", "pl1", "playlist");
        await(() -> streamed("videos", "v1"));
        ImageView nextThumb = activity.findViewById(R.id.next_media_thumb);
        await(() -> activity.findViewById(R.id.next_media_layout).getVisibility() == View.VISIBLE);
        assertEquals(100, nextThumb.getImageAlpha());

        // Locked: the tap is ignored.
        activity.findViewById(R.id.next_media_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(streamed("videos", "v5"));

        // The player reports 60 of v1's 120 s; the progress tick then asks the server again.
        final boolean[] reported = new boolean[1];
        HttpRequester.newMediaViews(new retrofit2.Callback() {
            @Override
            public void onResponse(retrofit2.Call call, retrofit2.Response response) {
                reported[0] = true;
            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                throw new AssertionError(t);
            }
        }, "videos", "v1", "statistics", 60, 60, false, "pl1");
        await(() -> reported[0]);
        activity.onViewProgress(60_000, 60);
        await(() -> nextThumb.getImageAlpha() == 255);

        activity.findViewById(R.id.next_media_layout).performClick();
        await(() -> streamed("videos", "v5"));
    }

    @Test
    public void protectedItemAsksForThePinAndOnlyTheRightOneUnlocksIt() {
        play("videos", "v2", "video");
        await(() -> ShadowDialog.getLatestDialog() instanceof ParentalDialog);
        ParentalDialog dialog = (ParentalDialog) ShadowDialog.getLatestDialog();

        ((EditText) dialog.findViewById(R.id.parental_pin)).setText("0000");
        dialog.findViewById(R.id.parental_ok).performClick();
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
        View lock = activity.findViewById(R.id.eitv_player_tvod_lock);
        await(() -> lock.getVisibility() == View.VISIBLE);

        lock.performClick();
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
        await(() -> activity.findViewById(R.id.player_options_retry) != null);

        int before = server.streamRequests().size();
        // Past the server's one-second window, the impression of the retry is not refused again.
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        activity.findViewById(R.id.player_options_retry).performClick();
        await(() -> server.streamRequests().size() > before && activity.findViewById(R.id.player_options_retry) == null);
    }
}
