/*
 * Drives EitvPlayerActivity with intents built the way the app builds them for channels,
 * programmes, embeds and events. It then checks what the replacement API server records (stream
 * requests, views, chats and comments) or what the player's views show. Every test logs in through
 * open before the activity is built, and the activity field holds the instance under test. Guide
 * checks derive the programme on air from the current hour counted from the epoch, so they compare
 * against System.currentTimeMillis() / 3_600_000. Conditions are handed to await instead of being
 * asserted once, because the server's replies arrive asynchronously.
 */
package com.telraren.eitvplay.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.server.ApiServer;
import com.telraren.eitvplay.AppTestCase;
import com.telraren.eitvplay.player.EitvPlayerActivity;

import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Live channels, web playback, events and comments in EitvPlayerActivity, opened as BaseActivity
 * opens it, against the API server's replacement.
 */
public class LiveTest extends AppTestCase {

    /**
     * The activity under test, replaced by open in each test.
     */
    private EitvPlayerActivity activity;

    /**
     * Logging in comes before the activity is built, so the player starts with the user already
     * signed in; setup() takes the activity through its start-up callbacks before get() returns
     * it.
     */
    private void open(Intent intent) {
        logIn();
        activity = Robolectric.buildActivity(EitvPlayerActivity.class, intent).setup().get();
    }

    /** As BaseActivity.openChannelPlayer opens a channel. */
    private void openChannel(String channelId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EitvPlayerActivity.class);
        intent.putExtra("multiEpgEnabled", true);
        intent.putExtra("component", true);
        // The channel id goes under the key channel_name, while a programme open passes it under
        // channel_id.
        intent.putExtra("channel_name", channelId);
        open(intent);
    }

    /** As BaseActivity.playMedia opens a media. */
    private void playMedia(String collection, String id, String type) {
        // Only collection, id and type are set; every other field of the media keeps its default.
        GeneralMediaInfo media = new GeneralMediaInfo();
        media.collection = collection;
        media.id = id;
        media.type = type;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EitvPlayerActivity.class);
        intent.putExtra("media_info", media);
        open(intent);
    }

    @Test
    public void aChannelStreamsListsItsGuideAndPlaysAChosenProgramme() {
        openChannel("ch1");
        // Waiting for ch1's playlist request shows that playback started before the guide is read.
        await(() -> server.streamRequests().stream().anyMatch(r -> r.path().equals("channels/ch1/play.m3u8")));

        LinearLayout guide = activity.findViewById(R.id.epg_program_list);
        await(() -> guide.getChildCount() > 0);
        // The id of the programme on air is the hour count since the epoch; at 1,000,000 hours in,
        // onAir is "1000000".
        String onAir = String.valueOf(System.currentTimeMillis() / 3_600_000);
        TextView past = null;
        // Every row must begin with an hh:mm time and one of the four programme names, and the
        // first row not marked (on air) is kept as the one to click.
        for (int i = 0; i < guide.getChildCount(); i++) {
            TextView row = (TextView) guide.getChildAt(i);
            assertTrue(row.getText().toString(), row.getText().toString()
                    .matches("\\d\\d:\\d\\d (Morning News|Cooking Show|Football Live|Documentary).*"));
            if (past == null && !row.getText().toString().endsWith("(on air)")) {
                past = row;
            }
        }
        past.performClick();
        // The view must name ch1 with a programme that is neither the live one nor the literal
        // undefined, so it comes from the clicked row and not from live playback.
        await(() -> server.views().stream().anyMatch(v -> v.id().equals("ch1") && v.program() != null
                && !v.program().equals(onAir) && !v.program().equals("undefined")));
    }

    @Test
    public void inAnotherTimeZoneTheProgrammeOnAirIsMarkedAndPlaysLive() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone moves two hours east and is restored in finally, so later tests keep
        // their own zone; the programme on air must still follow the epoch hour, not local time.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        try {
            openChannel("ch1");
            long hour = System.currentTimeMillis() / 3_600_000;
            // Both the first view and the time bar must exist, so the visibility check below has a
            // view to read.
            await(() -> !server.views().isEmpty() && activity.findViewById(R.id.exo_progress) != null);
            assertEquals(String.valueOf(hour), server.views().get(0).program());
            // Live: no time bar.
            assertEquals(View.GONE, activity.findViewById(R.id.exo_progress).getVisibility());

            LinearLayout guide = activity.findViewById(R.id.epg_program_list);
            await(() -> find(guide, "(on air)") != null);
            // Names cycle with the hour: at hour 1,000,001, 1000001 % 4 is 1, which gives Cooking
            // Show.
            String[] names = {"Morning News", "Cooking Show", "Football Live", "Documentary"};
            assertTrue(find(guide, "(on air)").getText().toString().contains(names[(int) (hour % names.length)]));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aPanaccessChannelPlaysTheStreamOfItsResponsibleServer() {
        // ch4 reaches its stream through an index.php request first, so the test waits for that
        // request and then for a segment under channels/ch4.
        openChannel("ch4");
        await(() -> server.streamRequests().stream().anyMatch(r -> r.path().equals("index.php")));
        await(() -> server.streamRequests().stream().anyMatch(r -> r.path().equals("channels/ch4/seg0.ts")));
    }

    @Test
    public void aProgrammeOpenedAsBaseActivityOpensOnePlays() {
        ProgramInfo programme = new ProgramInfo();
        // The previous epoch hour names the programme before the one on air.
        programme.id = String.valueOf(System.currentTimeMillis() / 3_600_000 - 1);
        programme.channel_id = "ch1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EitvPlayerActivity.class);
        intent.putExtra("program_info", programme);
        // The channel id travels beside program_info, under channel_id this time.
        intent.putExtra("channel_id", programme.channel_id);
        open(intent);
        await(() -> server.views().stream().anyMatch(v -> v.id().equals("ch1") && programme.id.equals(v.program())));
    }

    @Test
    public void nextChannelMovesAlongTheGuide() {
        openChannel("ch1");
        await(() -> server.streamRequests().stream().anyMatch(r -> r.path().equals("channels/ch1/play.m3u8")));
        ViewGroup navigation = activity.findViewById(R.id.epg_navigation_layout);
        // In the navigation row, child 2 holds the current channel's name and child 3 moves to the
        // next channel.
        assertEquals("TV Aurora", ((TextView) navigation.getChildAt(2)).getText().toString());

        navigation.getChildAt(3).performClick();
        await(() -> find(activity.getWindow().getDecorView(), "Premium Sports") != null);
    }

    @Test
    public void anEmbedPageLoadsItsPlayAddressInTheWebView() {
        playMedia("embeds", "e2", "embed");
        await(() -> activity.findViewById(R.id.web_player_webview) != null);
        WebView webView = activity.findViewById(R.id.web_player_webview);
        // shadowOf reads back the last URL given to the WebView, which must equal the one
        // HttpRequester builds for collection embeds and id e2.
        assertEquals(HttpRequester.getDefaultWebViewPlayUrl("embeds", "e2"), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aChatMessageReachesTheServerAndShows() {
        playMedia("events", "ev1", "event");
        // The chat container is found at once, but its input appears later, so the test waits for
        // post_input inside it.
        View chat = activity.findViewById(R.id.eitv_player_chat);
        await(() -> chat.findViewById(R.id.post_input) != null);
        ((EditText) chat.findViewById(R.id.post_input)).setText("Hello from the front row");
        chat.findViewById(R.id.post_send).performClick();

        // First the server must hold the message for ev1, then the chat's own post list must show
        // it.
        await(() -> server.chats().stream().anyMatch(c -> c.eventId().equals("ev1")
                && c.message().equals("Hello from the front row")));
        await(() -> find(chat.findViewById(R.id.post_list), "Hello from the front row") != null);
    }

    @Test
    public void aCommentAndAReplyReachTheServer() {
        playMedia("videos", ApiServer.TEST_VIDEO_ID, "video");
        View panel = activity.findViewById(R.id.eitv_player_media_comments_container);
        await(() -> panel.findViewById(R.id.post_input) != null);
        EditText input = panel.findViewById(R.id.post_input);
        input.setText("Beautiful whales");
        panel.findViewById(R.id.post_send).performClick();
        LinearLayout comments = panel.findViewById(R.id.post_list);
        // One child means the first comment is shown, and the reply below needs its row.
        await(() -> comments.getChildCount() == 1);

        // Tapping reply on that row makes the next send a reply, through the same input field.
        comments.getChildAt(0).findViewById(R.id.comment_reply).performClick();
        input.setText("Agreed");
        panel.findViewById(R.id.post_send).performClick();

        // Index 0 is read as the comment and index 1 as the reply, whose parentId must equal the
        // comment's id.
        await(() -> server.comments().size() == 2);
        String first = server.comments().get(0).id();
        assertEquals("Beautiful whales", server.comments().get(0).text());
        assertEquals(first, server.comments().get(1).parentId());
    }
}
