/*
 * Exercises downloads and quizzes through MainActivity and QuizActivity against the test server.
 * Download tests either start a real download with downloadMedia or write a DownloadInfo record
 * straight into DownloadManager2. They then open the downloads menu, watch the item's status text
 * and check files in the folder the record points at. Quiz tests open QuizActivity with a quiz id,
 * fill its fields or leave them empty, and check both the screen and the answers the server
 * recorded.
 */
package com.telraren.eitvplay.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.downloads.DownloadInfo;
import com.telraren.eitvcloudapi.server.ApiServer;
import com.telraren.eitvplay.AppTestCase;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.download.DownloadManager2;
import com.telraren.eitvplay.download.DownloadSource;
import com.telraren.eitvplay.player.EitvPlayerActivity;
import com.telraren.eitvplay.userinterface.activities.MainActivity;
import com.telraren.eitvplay.userinterface.activities.QuizActivity;
import com.telraren.eitvplay.userinterface.home.HomeFragment;
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;
import com.telraren.eitvplay.util.CryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Downloads and quizzes, against the API server's replacement.
 */
public class DownloadsTest extends AppTestCase {

    /** The main screen once its home is shown, so that a later screen is not replaced by it. */
    private MainActivity openMain() {
        logIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof HomeFragment);
        return activity;
    }

    /**
     * Returns an empty string while the view is not in the layout, so polling conditions can
     * compare text without a null check.
     */
    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** A download record as MediaDownloadTask leaves it, in its media's folder. */
    private DownloadInfo saveDownload(String collection, String id, long expirationDate) throws Exception {
        DownloadInfo info = new DownloadInfo();
        info.mediaInfo = new GeneralMediaInfo();
        info.mediaInfo.collection = collection;
        info.mediaInfo.id = id;
        info.mediaInfo.type = "video";
        info.mediaInfo.name = id;
        // Status 3 is the value asserted after a real download has finished, so the record starts
        // out as complete.
        info.status = 3;
        info.expirationDate = expirationDate;
        // The folder hashes the user id and the media id with CryptoUtils.hash and keeps the
        // collection in clear, so currentUser must be set, which logIn ensures.
        File dir = new File(EitvApplication.getInstance().getFilesDir(), CryptoUtils.hash(EitvApplication.currentUser.userInfo.id)
                + "/downloads/" + collection + "/" + CryptoUtils.hash(id));
        dir.mkdirs();
        info.path = dir.toString();
        // Saving through the manager is what makes the record appear in the downloads list.
        DownloadManager2.getInstance().saveDownloadInfo(info);
        return info;
    }

    @Test
    public void downloadingAVideoWritesItsPlaylistKeyAndSegmentsAndReportsItFinished() throws Exception {
        MainActivity activity = openMain();
        // Starts the download for media v1 in videos with the current instance and user.
        activity.downloadMedia(EitvApplication.getInstance().getCurrentInstance(), EitvApplication.currentUser,
                DownloadSource.MEDIA, "videos", "v1");
        // The status text turns into an Available until line once the download finishes.
        await(() -> text(activity, R.id.download_item_status).startsWith("Available until"));

        DownloadInfo info = DownloadManager2.getInstance().getDownloads().getFirst();
        assertEquals(3, info.status);
        // No chunks remain to fetch once the download is complete.
        assertTrue(info.chunks.isEmpty());
        File dir = new File(info.path);
        assertTrue(new String(Files.readAllBytes(new File(dir, "playlist.m3u8").toPath())).contains("seg1.ts"));
        // key.txt holds the key encrypted, and decrypting it must give the key kept in the record.
        assertEquals(info.key, CryptoUtils.decrypt(Files.readAllBytes(new File(dir, "key.txt").toPath()), "YOUR_ENCRYPT_KEY"));
        // Each segment file must hold 188 * 4 = 752 bytes, that is four transport stream packets
        // of 188 bytes.
        assertEquals(188 * 4, new File(dir, "seg0.ts").length());
        assertEquals(188 * 4, new File(dir, "seg1.ts").length());
        // The subtitle track is saved as a .vtt file named by its language.
        assertTrue(new File(dir, "English.vtt").exists());
    }

    @Test
    public void theDownloadListShowsASavedDownloadRefreshedFromTheServer() throws Exception {
        MainActivity activity = openMain();
        // An expiry one day ahead (86,400,000 ms) keeps the record valid.
        saveDownload("videos", "v1", System.currentTimeMillis() + 86_400_000L);
        shadowOf(activity).clickMenuItem(R.id.menu_downloads);
        // The saved record carries v1 as its name, so seeing Ocean Life shows that the list
        // refreshed the media from the server.
        await(() -> text(activity, R.id.download_item_name).equals("Ocean Life"));
        assertTrue(text(activity, R.id.download_item_status).startsWith("Available until"));
    }

    @Test
    public void thePlayerPlaysADownloadedVideoWithTheServerDown() {
        MainActivity activity = openMain();
        activity.downloadMedia(EitvApplication.getInstance().getCurrentInstance(), EitvApplication.currentUser,
                DownloadSource.MEDIA, "videos", "v1");
        await(() -> text(activity, R.id.download_item_status).startsWith("Available until"));
        // With the server stopped, whatever plays must come from the downloaded files.
        server.stop();

        activity.findViewById(R.id.download_item_action).performClick();
        Intent offline = shadowOf(activity).getNextStartedActivity();
        // The action starts the player with an offline flag, and that same intent is then used to
        // build the player activity.
        assertTrue(offline.getBooleanExtra("offline", false));
        EitvPlayerActivity player = Robolectric.buildActivity(EitvPlayerActivity.class, offline).setup().get();
        PlayerView view = player.findViewById(R.id.media_player_video_view);
        // ExoPlayer does not decode here: the stream's two 2 s segments, read from the files, give its length.
        await(() -> view.getPlayer() != null && view.getPlayer().getDuration() == 4000);
        // The media item's address points at the local playlist.m3u8.
        assertTrue(view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/playlist.m3u8"));
        assertNull(view.getPlayer().getPlayerError());
    }

    @Test
    public void anExpiredRentalIsNotOfferedForPlaying() throws Exception {
        MainActivity activity = openMain();
        // The saved expiry is a day ahead, yet the list must show Expired for v4.
        saveDownload("videos", "v4", System.currentTimeMillis() + 86_400_000L);
        shadowOf(activity).clickMenuItem(R.id.menu_downloads);
        await(() -> text(activity, R.id.download_item_status).equals("Expired"));

        // An expired item offers no action button.
        assertEquals(View.GONE, activity.findViewById(R.id.download_item_action).getVisibility());
        ((View) activity.findViewById(R.id.download_item_name).getParent().getParent()).performClick();
        // Tapping the row, two levels above the name view, must start no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The record is stored with status 5 after the list refresh, against the 3 it was saved
        // with.
        assertEquals(5, DownloadManager2.getInstance().getDownloads().getFirst().status);
    }

    @Test
    public void aResumedDownloadEndsAtAHundredPercent() throws Exception {
        MainActivity activity = openMain();
        // Paused with two of its four chunks saved; the last one's address has no account part.
        DownloadInfo info = saveDownload("videos", "v1", 0);
        String chunk = server.address() + "videos/v1/account/101/format/720p/seg";
        info.chunks = new LinkedList<>(List.of(chunk + "0.ts", server.address() + "videos/v1/seg1.ts"));
        info.status = 2;
        // 50 percent matches two of four chunks done, so fetching the remaining two must bring it
        // to 100.
        info.downloadedPercentage = 50;
        info.playlist = "#EXTM3U\n";
        info.key = "key";
        info.mediaInfo.thumb_url = server.address() + "thumbs/v1.png";
        DownloadManager2.getInstance().saveDownloadInfo(info);
        shadowOf(activity).clickMenuItem(R.id.menu_downloads);
        // A record with status 2 is shown as Paused.
        await(() -> text(activity, R.id.download_item_status).equals("Paused"));

        // The action button resumes the paused download from its remaining chunks.
        activity.findViewById(R.id.download_item_action).performClick();
        await(() -> text(activity, R.id.download_item_status).startsWith("Available until"));
        assertEquals(100, DownloadManager2.getInstance().getDownloads().getFirst().downloadedPercentage);
    }

    private QuizActivity openQuiz() {
        logIn();
        Intent intent = new Intent(EitvApplication.getInstance(), QuizActivity.class);
        intent.putExtra("quiz_id", "q1");
        intent.putExtra("userObj", "my comment");
        // closeAfterAnswer makes the activity finish after a sent answer, which the filled-quiz
        // test waits for.
        intent.putExtra("closeAfterAnswer", true);
        // selectedQuiz is static, so it is cleared to stop an earlier test's quiz from carrying
        // over.
        QuizActivity.selectedQuiz = null;
        QuizActivity activity = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
        // Both fields are added only once the quiz has loaded from the server, so their presence
        // marks it as ready.
        await(() -> activity.findViewById(R.id.text_field) != null && activity.findViewById(R.id.upload_choose_bt) != null);
        return activity;
    }

    @Test
    public void anEmptyTextAnswerShowsMustAnswerAndSendsNothing() {
        QuizActivity activity = openQuiz();
        // Sends with the text field still empty.
        activity.findViewById(R.id.quiz_send_bt).performClick();

        CustomInputField field = activity.findViewById(R.id.text_field);
        TextView error = field.findViewById(R.id.custom_input_error);
        // The error text, the required marker and the hidden progress bar show that validation
        // stopped the send, and the server records no answers.
        assertEquals(activity.getString(R.string.quiz_must_answer_field), error.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.required_radio_field_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.quiz_progress).getVisibility());
        assertFalse(activity.isFinishing());
        assertTrue(server.quizAnswers().isEmpty());
    }

    @Test
    public void aFilledQuizReachesTheServerAndTheActivityFinishesWithItsResult() {
        QuizActivity activity = openQuiz();
        ((CustomInputField) activity.findViewById(R.id.text_field)).setText("The whales");
        activity.findViewById(R.id.upload_choose_bt).performClick();
        // Choosing an upload opens an ACTION_GET_CONTENT picker for a result.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        Uri photo = Uri.parse("content://media.test/trip.jpg");
        // The content resolver is given three bytes for the photo address, so the activity can
        // read the file when the result comes back.
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));

        activity.findViewById(R.id.quiz_send_bt).performClick();
        await(activity::isFinishing);
        // The result carries code 5100 and the userObj extra that was passed in at launch.
        assertEquals(5100, shadowOf(activity).getResultCode());
        assertEquals("my comment", shadowOf(activity).getResultIntent().getSerializableExtra("userObj"));
        ApiServer.QuizAnswer answer = server.quizAnswers().get(0);
        assertEquals("q1", answer.quizId());
        // The text answer is stored under qq1, and qq2 holds upload-1 in place of the file's
        // bytes.
        assertEquals("The whales", answer.answers().get("qq1"));
        assertEquals("upload-1", answer.answers().get("qq2"));
    }
}
