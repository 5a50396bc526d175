/*
 * Runs the playback screen for one media item, a playlist, a live channel or an EPG program, and
 * builds the surrounding info, list, chat and EPG fragments. onCreate reads the intent extras,
 * picks one of two layouts and either starts a downloaded stream from local files or calls
 * configureMedia. configureMedia sends a request, and most replies come back to this activity's
 * own onResponse, which routes them by body type until an HLS or web player fragment is placed in
 * the media container. The current media, channel, program, playlist and guide index are shared
 * fields that every branch reads and rewrites, so a step's result depends on which of them earlier
 * replies have set. The contentReady flag blocks back navigation while a load is in progress, and
 * the statistics and cast managers are re-pointed at each new player.
 */
package com.telraren.eitvplay.player;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.ChannelGuide;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.GeneralMedia;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.PageMedia;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.model.Program;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.model.SignedLink;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvcloudapi.model.SubChannelInfo;
import com.telraren.eitvcloudapi.model.downloads.DownloadInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.InstanceInfo;
import com.telraren.eitvcloudapi.model.panaccess.PanaccessChannel;
import com.telraren.eitvcloudapi.model.panaccess.PanaccessUser;
import com.telraren.eitvcloudapi.model.quizzes.QuizMedia;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.base.BaseActivity;
import com.telraren.eitvplay.common.core.callback.ObjectCallback;
import com.telraren.eitvplay.download.DownloadListener;
import com.telraren.eitvplay.image.ImageCache;
import com.telraren.eitvplay.image.ImageLoader;
import com.telraren.eitvplay.image.ImageTarget;
import com.telraren.eitvplay.player.analytics.AnalyticsTracker;
import com.telraren.eitvplay.player.analytics.StatisticsManager;
import com.telraren.eitvplay.player.cast.CastManager;
import com.telraren.eitvplay.player.chat.ChatFragment;
import com.telraren.eitvplay.player.comments.CommentsFragment;
import com.telraren.eitvplay.player.content.ChannelMediaFragment;
import com.telraren.eitvplay.player.content.ChannelMediaListener;
import com.telraren.eitvplay.player.content.MediaListFragment;
import com.telraren.eitvplay.player.content.QuizListFragment;
import com.telraren.eitvplay.player.epg.EpgFragment;
import com.telraren.eitvplay.player.epg.EpgProgramListener;
import com.telraren.eitvplay.player.epg.MultiEpgFragment;
import com.telraren.eitvplay.player.core.EpgNavigationListener;
import com.telraren.eitvplay.player.info.DonationFragment;
import com.telraren.eitvplay.player.info.MediaInfoFragment;
import com.telraren.eitvplay.player.info.PlaylistDetails;
import com.telraren.eitvplay.player.info.PlaylistInfoFragment;
import com.telraren.eitvplay.player.playback.MediaController;
import com.telraren.eitvplay.player.playback.ParentalDialog;
import com.telraren.eitvplay.player.playback.PlaybackStateListener;
import com.telraren.eitvplay.player.playback.PlaybackStatsListener;
import com.telraren.eitvplay.player.playback.PlayerProgressFragment;
import com.telraren.eitvplay.player.playback.base.PlayerFragment;
import com.telraren.eitvplay.player.playback.base.PlayerFragmentListener;
import com.telraren.eitvplay.player.playback.event.LiveEventFragment;
import com.telraren.eitvplay.player.playback.event.LiveEventListener;
import com.telraren.eitvplay.player.hls.EitvHlsPlayerFragment;
import com.telraren.eitvplay.player.playback.panaccess.PanaccessSession;
import com.telraren.eitvplay.player.playback.web.WebPlayerFragment;
import com.telraren.eitvplay.player.related.MediaNavigationFragment;
import com.telraren.eitvplay.player.related.PlaylistListener;
import com.telraren.eitvplay.player.related.RelatedVideosFragment;
import com.telraren.eitvplay.player.subchannel.SubChannelFragment;
import com.telraren.eitvplay.shared.state.StateManager;
import com.telraren.eitvplay.userinterface.html.HtmlNavigationListener;
import com.telraren.eitvplay.userinterface.widgets.FixedAspectRatioFrameLayout;
import com.telraren.eitvplay.util.CryptoUtils;
import com.telraren.eitvplay.utils.InstanceStyler;
import com.telraren.eitvplay.util.StringUtil;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The activity is itself the raw retrofit Callback, so every request given `this` ends in
 * onResponse or onFailure below and is sorted there by body type; the many listener interfaces let
 * child fragments, dialogs and players call back into the same shared state.
 */
public class EitvPlayerActivity extends BaseActivity implements Callback, PlayerFragmentListener, SwipeRefreshLayout.OnRefreshListener, ObjectCallback, EpgNavigationListener, LiveEventListener, EpgProgramListener, CastStateListener, HtmlNavigationListener, DownloadListener, ChannelMediaListener, PlaybackStateListener, PlaybackStatsListener, PlaylistListener {
    private Toolbar toolbar;
    private ImageButton backButton;
    @SuppressWarnings("FieldCanBeLocal")
    private int orientation;
    private View decorView;
    private PlayerFragment playerFragment;
    /**
     * Captured once in onCreate before any immersive flags are applied, and restored whenever the
     * screen returns to portrait.
     */
    private int defaultUiVisibility;
    private MediaRouteButton mediaRouteButton;
    private CastManager castManager;
    /**
     * Set just before requestSignedLink so that an unsuccessful signed-link reply only clears this
     * flag in onResponse instead of closing the activity.
     */
    private boolean awaitingSignedLink;
    private StatisticsManager statisticsManager;
    /**
     * Full media reply; isParentalBlocked checks its permission first and looks at the channel
     * only when this is null.
     */
    private GeneralMedia currentGeneralMedia;
    private Channel currentChannel;
    private ProgramInfo currentProgram;
    private Playlist playlist;
    private EpgFragment epgFragment;
    private LinearLayout mainContainer;
    private FixedAspectRatioFrameLayout mediaContainer;
    private LinearLayout mediaInfoContainer;
    private LinearLayout additionalControls;
    private ScrollView infoScrollView;
    private AppCompatImageButton fullscreenButton;
    private AppCompatImageButton infoButton;
    private AppCompatImageButton chatButton;
    private LinearLayout chatContainer;
    /**
     * Passed to the HLS player and the cast manager; it is true for live-linear channels and
     * events and false for programs played from the archive.
     */
    private boolean isLive;
    /**
     * Gates onBackPressed: configureMedia clears it, and it becomes true only once a player, a
     * live-event fragment or the TVOD lock background is in place, or a playlist refresh reply
     * arrives.
     */
    private boolean contentReady;
    private SwipeRefreshLayout swipeLayout;
    private AppCompatTextView errorText;
    private ProgressBar progressBar;
    private AppCompatImageView tvodLock;
    /**
     * Keeps onViewProgress from starting a second playlist refresh while one is still in flight;
     * both callbacks of that request clear it.
     */
    private boolean viewsRequestPending = false;
    /**
     * Requested before a realtime event opens in the web player; playback starts without waiting
     * for the user's answer.
     */
    private String[] requiredPermissions = new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    /**
     * One of the two conditions for showing the parental dialog in playCurrentMedia;
     * configureMedia clears it for archives and quizzes, and onParentalUnblocked clears it before
     * reloading.
     */
    private boolean autoPlay = true;
    /**
     * Set by loadChannel so that configureMedia plays the newly loaded channel instead of
     * reopening currentProgram from the intent.
     */
    private boolean channelChangePending = false;
    /**
     * Set by onPlaybackFinished so that the item the list then picks is started at once in
     * onResult, without first saving the playback position.
     */
    private boolean playlistAdvancing = false;
    private Instance instance;

    private User user;
    private String channelId;
    private String channelName;
    private boolean offline;
    private boolean component;
    private boolean multiEpg;
    private Guide guide;
    /**
     * Index into guide.list of the channel on screen; next and previous channel, the channel
     * dialog and the players' EPG controls all read or move it.
     */
    private int channelIndex = 0;
    /**
     * Passed to the HLS player as its raw-URL flag; playChannel and playProgram set it from
     * isEmbedM3u8.
     */
    private boolean isEmbedStream = false;
    private int permissionRequestCode = 1;
    private GeneralMediaInfo currentMedia;
    /**
     * Maps a playlist id or channel id to the list fragment used for next and previous and for
     * watched-percent updates; the media, quiz and sub-channel lists of a channel all use the
     * channel id, so the last one added is the one kept.
     */
    private Map<String, MediaListFragment> playlistFragments;
    /**
     * Seconds to resume from; taken from the list item in configureMedia and overwritten by the
     * full media or playlist reply.
     */
    private int lastViewTime;
    /**
     * The playlist navigation fragment, refreshed at the end of each onMediaLoaded.
     */
    private MediaController mediaFragment;
    /**
     * Read from the result of request code 5000 in onActivityResult.
     */
    private boolean externalActivityFinished;

    /**
     * Adds the list of the channel's own media, and only when there is at least one; tapping a
     * quiz item opens the quiz, and any other item goes to playMedia.
     */
    private void addMediaRelatedFragment() {
        if (currentChannel != null && currentChannel.medias.size() > 0) {
            ChannelMediaFragment fragment = new ChannelMediaFragment();
            fragment.setInstance(instance);
            fragment.setItemCallback(new ObjectCallback() {
                @Override
                public void onResult(Object object) {
                    if (object instanceof GeneralMediaInfo) {
                        GeneralMediaInfo tmp = (GeneralMediaInfo) object;

                        // The item's type must be non-null here, or equals throws inside the click
                        // callback.
                        if (tmp.type.equals("quiz")) {
                            openQuiz(instance, user, tmp.id, null, null, false);
                        } else {
                            playMedia(tmp, instance, user);
                        }
                    }
                }
            });
            fragment.setChannel(currentChannel);
            // Registered under the channel id so next and previous can step through this list.
            playlistFragments.put(currentChannel.channelInfo.id, fragment);
            addFragment(R.id.eitv_player_media_related_content, fragment);
        }
    }

    /**
     * Adds the channel's quiz list only when the channel has quizzes; every tap opens the tapped
     * quiz.
     */
    private void addQuizzesFragment() {
        if (currentChannel != null && currentChannel.quizzes.size() > 0) {
            QuizListFragment fragment = new QuizListFragment();
            fragment.setInstance(instance);
            fragment.setItemCallback(new ObjectCallback() {
                @Override
                public void onResult(Object object) {
                    if (object instanceof GeneralMediaInfo) {
                        GeneralMediaInfo tmp = (GeneralMediaInfo) object;
                        openQuiz(instance, user, tmp.id, null,
                                null, false);
                    }
                }
            });
            fragment.setChannel(currentChannel);
            // Uses the same channel-id key as the media list, so when both exist this quiz list
            // replaces it in the map.
            playlistFragments.put(currentChannel.channelInfo.id, fragment);
            addFragment(R.id.eitv_player_media_related_content, fragment);
        }
    }

    /**
     * Adds a chat fragment for the given media into the eitv_player_chat container, which only the
     * single-channel layout looks up.
     */
    private void addChatFragment(GeneralMediaInfo mediaInfo) {
        ChatFragment chatFragment = new ChatFragment();
        chatFragment.setInstance(instance);
        chatFragment.setUser(user);
        chatFragment.setMediaInfo(mediaInfo);
        addFragment(R.id.eitv_player_chat, chatFragment);
    }

    /**
     * Comments appear only when the media info exists, commenting is permitted, and either a user
     * is signed in or the media already has comments; for example a guest viewing media with 0
     * comments gets no comments fragment.
     */
    private void addCommentsFragment(GeneralMedia media) {
        if (media.info != null && media.info.comment_perm && (user != null || media.info.comments != 0)) {
            CommentsFragment fragment = new CommentsFragment();
            fragment.setInstance(instance);
            fragment.setUser(user);
            fragment.setMedia(media);
            addFragment(R.id.eitv_player_media_comments_container, fragment);
        }
    }

    /**
     * Both the instance-wide and the per-media donation flags must be on; unlike the comments
     * check, media.info must be non-null here.
     */
    private void addDonationFragment(GeneralMedia media) {
        if (EitvApplication.instanceInfo.donation_enabled) {
            if (media.info.donation_enabled) {
                DonationFragment fragment = new DonationFragment();
                fragment.setInstance(instance);
                fragment.setMediaInfo(media.info);
                addFragment(R.id.eitv_player_media_info_container, fragment);
            }
        }
    }

    /**
     * The first call adds the EPG under the tag "epgFragment"; later calls build a new fragment
     * and replace whatever fills the EPG container. channelGuide may be null, as
     * loadProgramChannel passes, and currentChannel must be set.
     */
    private void showEpgFragment(ChannelGuide channelGuide) {
        if (epgFragment == null) {
            epgFragment = new EpgFragment();
            epgFragment.setInstance(instance);
            epgFragment.setChannelInfo(currentChannel.channelInfo);
            epgFragment.setProgramListener(this);
            epgFragment.setChannelGuide(channelGuide);
            addFragmentTagged(R.id.eitv_player_epg_container, epgFragment, "epgFragment");
        } else {
            epgFragment = new EpgFragment();
            epgFragment.setInstance(instance);
            epgFragment.setChannelInfo(currentChannel.channelInfo);
            epgFragment.setProgramListener(this);
            epgFragment.setChannelGuide(channelGuide);
            replaceFragment(R.id.eitv_player_epg_container, epgFragment, "epgFragment");
        }
    }

    /**
     * Builds an HLS player fragment from the shared state and starts it; for playlists with
     * force_list, the start waits for a fresh unlock state from the server, which decides whether
     * the seek bar is shown.
     */
    private void playStream(String streamUrl, String thumbUrl, List<String> formats) {
        try {
            mediaContainer.setBackground(null);
            final EitvHlsPlayerFragment hlsPlayerFragment = new EitvHlsPlayerFragment();
            hlsPlayerFragment.setStreamUrl(streamUrl);
            hlsPlayerFragment.setArtworkPath(thumbUrl);
            hlsPlayerFragment.setLive(isLive);
            hlsPlayerFragment.setRawUrl(isEmbedStream);
            hlsPlayerFragment.setInstance(instance);
            hlsPlayerFragment.setUser(user);
            hlsPlayerFragment.setFormats(formats);
            hlsPlayerFragment.setLocalMode(offline);

            // The track count and the 360-degree flag come only from media items; channels and
            // programs leave the player defaults.
            if (currentMedia != null)
                hlsPlayerFragment.setTrackCount(currentMedia.num_audios);


            hlsPlayerFragment.setEpgNavigationListener(this);

            // In multi-EPG mode the player gets the guide and current index so that its own
            // controls can switch channels through onEpgButtonClicked.
            if (multiEpg) {
                hlsPlayerFragment.setEpgGuide(guide);
                hlsPlayerFragment.setCurrentEpgIndex(channelIndex);
                hlsPlayerFragment.setOrientation(orientation, defaultUiVisibility);
            }

            // With player progress on for the instance, resuming is enabled here;
            // startFragmentPlayer then decides the resume second.
            if (EitvApplication.instanceInfo.player_progress)
                hlsPlayerFragment.setResumeFromLast(true);


            if (currentMedia != null)
                hlsPlayerFragment.setSpherical(currentMedia.vr360);

            // Channels whose live_stream_panaccess string is non-empty are played with DRM, using
            // the serviceId from that string, which is decoded and read as JSON.
            if (currentChannel != null) {
                boolean isPanaccess = !currentChannel.channelInfo.live_stream_panaccess.isEmpty();

                if (isPanaccess) {
                    // The decoded channel data must hold a numeric serviceId, or parseInt throws.
                    // The outer catch then shows the playback error.
                    String panaccess = StringUtil.decode(currentChannel.channelInfo.live_stream_panaccess);
                    Gson gson = new Gson();
                    PanaccessChannel panaccessChannel = gson.fromJson(panaccess, PanaccessChannel.class);
                    hlsPlayerFragment.setPanaccessDrmEnabled(isPanaccess);
                    hlsPlayerFragment.setChannelId(Integer.parseInt(panaccessChannel.serviceId));
                }
            }

            // Any earlier autoPlay=false is cleared once a stream actually starts, so the next
            // item is checked for parental blocking again.
            autoPlay = true;
            additionalControls.setVisibility(View.GONE);

            // Non-playlist playback hides the seek bar only when live; ordinary playlists leave
            // the player default, and force_list playlists wait for the request below.
            if (playlist != null) {
                // Both the success and the failure callback start the player, so a network error
                // only skips the seek-bar decision.
                if (playlist.playlistInfo.force_list) {
                    HttpRequester.requestPlaylistMedia(new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable ignored) {
                            startFragmentPlayer(hlsPlayerFragment);
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            if (response.body() instanceof Playlist) {
                                Playlist tmp = (Playlist) response.body();
                                if (playlist != null) {
                                    playlist.unblocked_media = tmp.unblocked_media;
                                    playlist.view_percent = tmp.view_percent;
                                    playlist.markBlockedMedias();
                                    // The seek bar is shown once the watched percentage reaches
                                    // the playlist's required percentage: 80 against 75 shows it,
                                    // 60 against 75 hides it.
                                    hlsPlayerFragment.setShowTimeBar(playlist.view_percent >= playlist.playlistInfo.view_percent);
                                }
                            }
                            startFragmentPlayer(hlsPlayerFragment);
                        }
                    }, playlist.playlistInfo.id, currentMedia.collection, currentMedia.id);
                    // Returning here keeps the player from being started a second time by the line
                    // below; currentMedia must be non-null on this path.
                    return;
                }
            } else
                hlsPlayerFragment.setShowTimeBar(!isLive);
            startFragmentPlayer(hlsPlayerFragment);
        } catch (Exception e) {
            e.printStackTrace();
            onPlaybackError(e.getMessage());
        }
    }

    /**
     * Color.parseColor throws on any instance colour string it can't read, and nothing here
     * catches it, so these five values must be valid colour strings before onCreate reaches this
     * call.
     */
    private void applyTheme() {
        int headerColor = Color.parseColor(EitvApplication.instanceInfo.color_header_bg);
        int headerFont = Color.parseColor(EitvApplication.instanceInfo.color_header_font);
        int bodyBg = Color.parseColor(EitvApplication.instanceInfo.color_body_bg);
        int primaryColor = Color.parseColor(EitvApplication.instanceInfo.color_primary_bg);
        int primaryFont = Color.parseColor(EitvApplication.instanceInfo.color_primary_font);
        // The fullscreen button uses the app's white and accent colours unless the instance
        // enables a custom theme, in which case it uses the primary colours.
        int buttonFont = getResources().getColor(R.color.white);
        int buttonColor = getResources().getColor(R.color.colorAccent);

        // Views that exist in only one layout are null-checked below; the toolbar, back button,
        // lock and progress bar exist in both.
        if (instance != null && InstanceStyler.isCustomThemeEnabled()) {
            buttonFont = primaryFont;
            buttonColor = primaryColor;
        }

        fullscreenButton.setColorFilter(buttonFont, PorterDuff.Mode.SRC_ATOP);
        fullscreenButton.getBackground().setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);

        if (instance != null && InstanceStyler.isCustomThemeEnabled()) {
            toolbar.setBackgroundColor(headerColor);
            backButton.setColorFilter(headerFont, PorterDuff.Mode.SRC_ATOP);

            if (swipeLayout != null)
                swipeLayout.setBackgroundColor(bodyBg);

            if (chatContainer != null)
                chatContainer.setBackgroundColor(bodyBg);

            tvodLock.setBackgroundColor(primaryColor);
            tvodLock.setColorFilter(primaryFont, PorterDuff.Mode.SRC_ATOP);
            progressBar.getIndeterminateDrawable().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);

            // The info and chat buttons exist only in the single-channel layout, so multi-EPG mode
            // skips them.
            if (!multiEpg) {
                infoButton.setColorFilter(bodyBg, PorterDuff.Mode.MULTIPLY);
                chatButton.setColorFilter(bodyBg, PorterDuff.Mode.MULTIPLY);
                infoButton.getDrawable().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
                chatButton.getDrawable().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    /**
     * Shown for TVOD media the user hasn't bought: any player is removed, the lock view (whose
     * click opens the subscription screen) appears over the thumbnail, and contentReady is set so
     * back still works.
     */
    private void showTvodBackground() {
        removePlayerFragment();
        tvodLock.setVisibility(View.VISIBLE);

        ImageTarget imageTarget = new ImageTarget() {
            @Override
            public void onResourceReady(Object image, com.bumptech.glide.request.transition.Transition animation) {
                // The image arrives asynchronously, so the background is set only if the container
                // still exists.
                super.onResourceReady(image, animation);
                if (image instanceof Bitmap) {
                    Bitmap bitmap = (Bitmap) image;
                    if (mediaContainer != null) {
                        mediaContainer.setBackground(new BitmapDrawable(getResources(), bitmap));
                    }
                }
            }
        };

        ImageLoader.load(EitvPlayerActivity.this.getApplicationContext(),
                currentMedia.thumb_url, imageTarget);

        // currentMedia must be non-null here because its thumbnail URL is read above.
        contentReady = true;
    }

    /**
     * Central dispatcher, checked in this order: a playlist context, then a media item, then no
     * channel at all (multi-EPG guide or a bare channel id), and finally an existing channel (a
     * program or the live stream). Each branch ends by sending a request whose reply arrives in
     * onResponse or in an inline callback, which then plays the content.
     */
    private void configureMedia() {
        if (currentMedia != null)
            EitvApplication.log(EitvPlayerActivity.class.getSimpleName(), "configureMedia - " + currentMedia.type + " - " + currentMedia.id);

        errorText.setVisibility(View.GONE);
        // Removing the player and clearing contentReady means back is ignored until the new
        // content is in place.
        removePlayerFragment();
        contentReady = false;

        if (currentMedia != null)
            mediaInfoContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // Inside a playlist, currentMedia must be non-null; the "playlist" and video or audio
        // types are resolved through the playlist endpoints, and any other type falls through to
        // the general media branch.
        if (playlist != null) {
            if (currentMedia.type.equals("playlist")) {
                HttpRequester.requestPlaylist(EitvPlayerActivity.this, currentMedia.id, 1, 0);
                return;
            } else if (currentMedia.type.equals("video") || currentMedia.type.equals("audio")) {
                HttpRequester.requestPlaylistMedia(EitvPlayerActivity.this, playlist.playlistInfo.id, currentMedia.collection, currentMedia.id);
                return;
            }
        }

        if (currentMedia != null) {
            // A provisional value from the list item; the full reply overwrites it before
            // playback.
            lastViewTime = currentMedia.last_view_time;
            // Archives and quizzes start with autoPlay false, which turns off the parental-dialog
            // check in playCurrentMedia.
            if (currentMedia.type.equals("archive")) {
                autoPlay = false;
            }
            // Outside a playlist, a "playlist" item loads that playlist; its reply sets the
            // playlist field, so later calls take the branch above.
            if (currentMedia.type.equals("playlist")) {
                HttpRequester.requestPlaylist(EitvPlayerActivity.this, currentMedia.id, 1, 0);
            } else {
                // The thumbnail is shown as the container background while the request runs;
                // playStream clears it when a stream starts.
                loadThumbnail(currentMedia.thumb_url);
                if (currentMedia.type.equals("quiz")) {
                    autoPlay = false;
                    HttpRequester.requestQuiz(EitvPlayerActivity.this, currentMedia.id);
                } else {
                    InstanceInfo config = EitvApplication.instanceInfo;
                    // The GeneralMedia reply is stored, its info is built and it is played in
                    // onResponse.
                    HttpRequester.requestMedia(EitvPlayerActivity.this, currentMedia.collection, currentMedia.id, 1, config.tvod_enabled, config.donation_enabled);
                }
            }
        } else if (currentChannel == null) {
            // The guide cached on the application is reused; otherwise it is fetched, and the
            // Guide reply caches it and calls applyGuide.
            if (multiEpg) {
                Guide tmpGuide = EitvApplication.getInstance().getGuide();
                if (tmpGuide != null) {
                    applyGuide(tmpGuide);
                } else
                    HttpRequester.requestGuideSimple(EitvPlayerActivity.this);
            } else if (channelId != null && !channelId.isEmpty()) {
                // With only a channel id, the channel is fetched and configureMedia runs again,
                // this time taking the last branch; a failure or a reply that is not a Channel
                // closes the activity.
                HttpRequester.requestChannel(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable error) {
                        finishActivity();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful() && response.body() instanceof Channel) {
                            currentChannel = (Channel) response.body();
                            configureMedia();
                        } else
                            finishActivity();
                    }
                }, channelId, 1, 1, false);
            } else
                finishActivity();
        } else {
            // A program from the intent is opened unless the screen runs in component mode or a
            // channel change is pending after loadChannel.
            if (currentProgram != null && !component && !channelChangePending) {
                onProgramSelected(currentProgram);
                // Has no effect, because the condition above already required channelChangePending
                // to be false.
                channelChangePending = false;
            } else {
                // Only live-linear channels can play here; any other channel closes the activity.
                // The Channel reply adds the info fragment and requests the channel guide, whose
                // reply picks what plays.
                if (currentChannel.channelInfo.live_linear) {
                    isLive = true;
                    loadThumbnail(currentChannel.channelInfo.thumb_url);
                    HttpRequester.requestChannel(EitvPlayerActivity.this, currentChannel.channelInfo.id, 1, 1, false);
                } else
                    finishActivity();
            }
        }
    }

    /**
     * Media info fragment, with this activity handling its actions and download requests.
     */
    private void addMediaInfoFragment(GeneralMedia generalMedia) {
        MediaInfoFragment fragment = new MediaInfoFragment();
        fragment.setUser(user);
        fragment.setMedia(generalMedia);
        fragment.setActionListener(this);
        fragment.setDownloadListener(this);
        addFragment(R.id.eitv_player_media_info_container, fragment);
    }

    /**
     * Placed in the media container instead of a player; date is non-null only when the event's
     * start is in the future, and currentMedia must be set.
     */
    private void addLiveEventFragment(boolean terminated, Date date) {
        LiveEventFragment fragment = new LiveEventFragment();
        fragment.setMediaId(currentMedia.id);
        fragment.setTerminated(terminated);
        fragment.setStartDate(date);
        fragment.setListener(this);
        fragment.setUser(user);
        // Added, not replaced, so removePlayerFragment doesn't clear it; the next replaceFragment
        // into this container does.
        addFragment(mediaContainer.getId(), fragment);

        contentReady = true;
    }

    /**
     * Playlist header shown above the media info; nothing is added outside a playlist.
     */
    private void addPlaylistInfoFragment() {
        if (playlist != null) {
            PlaylistInfoFragment fragment = new PlaylistInfoFragment();
            fragment.setInstance(instance);
            // PlaylistDetails takes the name, collection, media count, descriptions and properties
            // in this order.
            fragment.setDetails(new PlaylistDetails(playlist.playlistInfo.name, playlist.playlistInfo.collection,
                    playlist.playlistInfo.num_media, playlist.playlistInfo.description,
                    playlist.playlistInfo.html_description, playlist.playlistInfo.properties));
            fragment.setListener(this);
            addFragment(R.id.eitv_player_media_info_container, fragment);
        }
    }

    /**
     * The navigation fragment is found by tag and reused, because removeNonPlayerFragments keeps
     * it; the list fragment is reused through playlistFragments, and both are given the current
     * playlist and item.
     */
    private void addPlaylistNavigation(GeneralMedia generalMedia) {
        if (playlist != null) {
            // findFragmentByTag may return null after clearFragments, in which case a new one is
            // built and added under the same tag.
            MediaNavigationFragment mediaNavigationFragment = (MediaNavigationFragment) findFragmentByTag("playlistmediasnavigation");
            if (mediaNavigationFragment == null) {
                mediaNavigationFragment = new MediaNavigationFragment();
                mediaNavigationFragment.setPlayerController(this);
                addFragmentTagged(R.id.eitv_player_next_medias_container, mediaNavigationFragment, "playlistmediasnavigation");
            }
            mediaNavigationFragment.setPlaylist(playlist);
            mediaNavigationFragment.setCurrentMedia(generalMedia.info);
            mediaFragment = mediaNavigationFragment;
            // If a fragment of another list type is stored under this playlist id, it is left as
            // it is and not given the playlist.
            MediaListFragment mediaListFragment = playlistFragments.get(playlist.playlistInfo.id);
            RelatedVideosFragment listFragment = null;
            if (mediaListFragment == null) {
                listFragment = new RelatedVideosFragment();
                listFragment.setItemCallback(this);
                listFragment.setPageListener(mediaNavigationFragment);
                listFragment.setUpdateListener(this);
                playlistFragments.put(playlist.playlistInfo.id, listFragment);
                addFragment(R.id.eitv_player_media_related_content, listFragment);
            } else if (mediaListFragment instanceof RelatedVideosFragment) {
                listFragment = (RelatedVideosFragment) mediaListFragment;
            }

            if (listFragment != null)
                listFragment.setPlaylist(playlist);
        }
    }

    /**
     * Tagged "programInfoFragment"; each call adds another instance, and removeNonPlayerFragments
     * removes them on the next load.
     */
    private void addProgramInfoFragment(Program program) {
        MediaInfoFragment mediaInfoFragment = new MediaInfoFragment();
        mediaInfoFragment.setInstance(instance);
        mediaInfoFragment.setUser(user);
        mediaInfoFragment.setProgram(program);
        mediaInfoFragment.setActionListener(this);
        addFragmentTagged(R.id.eitv_player_media_info_container, mediaInfoFragment, "programInfoFragment");
    }

    /**
     * Also records the player as playerFragment, which orientation changes, playNext and
     * playPrevious use.
     */
    private void configureStatistics(PlayerFragment player) {
        playerFragment = player;
        // The manager is reset first so nothing from the previous item carries over to the new
        // player.
        statisticsManager.reset();
        statisticsManager.setMediaPlayer(player);
        statisticsManager.setCurrentMedia(currentMedia);
        statisticsManager.setProgram(currentProgram);
        statisticsManager.setPlaylist(playlist);
        // A failure while passing the channel is only logged, so playback setup continues.
        if (currentChannel != null) {
            try {
                statisticsManager.setChannel(currentChannel.channelInfo);
            } catch (Exception e) {
                EitvApplication.log(EitvPlayerActivity.class.getSimpleName(), "configureStatisticsManager -if (currentChannel != null) ");
                EitvApplication.logException(e);
            }
        }
    }

    /**
     * Called once for each sub-channel reply; items behave as in the channel media list and
     * register under the parent channel id.
     */
    private void addSubChannelFragment(SubChannel subChannel) {
        if (subChannel != null && subChannel.medias.size() > 0) {
            SubChannelFragment fragment = new SubChannelFragment();
            fragment.setInstance(instance);
            fragment.setItemCallback(new ObjectCallback() {
                @Override
                public void onResult(Object object) {
                    if (object instanceof GeneralMediaInfo) {
                        GeneralMediaInfo tmp = (GeneralMediaInfo) object;
                        if (tmp.type.equals("quiz")) {
                            openQuiz(instance, user, tmp.id, null, null, false);
                        } else {
                            playMedia(tmp, instance, user);
                        }
                    }
                }
            });
            fragment.setSubChannel(subChannel);
            // Shares the parent channel's key, so the last sub-channel to reply owns the next and
            // previous navigation.
            playlistFragments.put(currentChannel.channelInfo.id, fragment);
            addFragment(R.id.eitv_player_media_related_content, fragment);
        }
    }

    /**
     * Landscape turns the screen into an immersive full-screen video by hiding the toolbar and the
     * info area and centring the container; anything else restores the saved flags and layout. It
     * runs on every configuration and focus change, so the flags are applied again after dialogs.
     */
    private void updateSystemUiVisibility() {
        // With orientation still at its starting 0, this always takes the portrait branch.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int videoWindowBehavior = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            // IMMERSIVE_STICKY exists from API 19; older devices get the other flags only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                videoWindowBehavior |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            // The player gets the same flags so that its own controls can keep them.
            if (playerFragment != null) {
                playerFragment.setOrientation(Configuration.ORIENTATION_LANDSCAPE, videoWindowBehavior);
                playerFragment.setFullscreen(true);
            }
            // Applied through the window's decor view, which onCreate stored.
            decorView.setSystemUiVisibility(videoWindowBehavior);
            toolbar.setVisibility(View.GONE);
            if (infoScrollView != null)
                infoScrollView.setVisibility(View.GONE);
            if (swipeLayout != null)
                swipeLayout.setVisibility(View.GONE);

            // The media container must sit in a RelativeLayout in both layouts, or this cast
            // throws.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mediaContainer.getLayoutParams();
            // RelativeLayout.TRUE centers the video. Passing 0 in portrait removes
            // the rule.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mediaContainer.setLayoutParams(params);
            Log.d("CURRENT_ORIENTATION", "LANDSCAPE_ORIENTATION");
        } else {
            // Portrait gives the player the flags saved in onCreate.
            if (playerFragment != null) {
                playerFragment.setOrientation(Configuration.ORIENTATION_PORTRAIT, defaultUiVisibility);
                playerFragment.setFullscreen(false);
            }
            decorView.setSystemUiVisibility(defaultUiVisibility);
            toolbar.setVisibility(View.VISIBLE);
            // The swipe layout is shown again only inside this check, so a layout without the
            // scroll view also keeps it hidden.
            if (infoScrollView != null) {
                infoScrollView.setVisibility(View.VISIBLE);
                if (swipeLayout != null)
                    swipeLayout.setVisibility(View.VISIBLE);
                // The scroll is posted so that it runs after the views shown above have been laid
                // out.
                infoScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        infoScrollView.smoothScrollTo(0, 0);
                    }
                });
            }
            // Removes the centring rule added in landscape.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mediaContainer.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            mediaContainer.setLayoutParams(params);
            Log.d("CURRENT_ORIENTATION", "PORTRAIT_ORIENTATION");
        }
    }

    /**
     * Plays a URL in the web player; the fullscreen controls appear only for archives and pages,
     * and offline mode skips the statistics and cast setup.
     */
    private void playWebView(String url) {
        WebPlayerFragment webPlayerFragment = new WebPlayerFragment();
        webPlayerFragment.setUrl(url);
        webPlayerFragment.setInstance(instance);
        webPlayerFragment.setPlaybackListener(this);

        // As with HLS, multi-EPG mode gives the player the guide and index for its channel
        // controls.
        if (multiEpg) {
            webPlayerFragment.setEpgNavigationListener(this);
            webPlayerFragment.setEpgGuide(guide);
            webPlayerFragment.setCurrentEpgIndex(channelIndex);
        }

        webPlayerFragment.setStatsListener(this);

        // When currentMedia is null, currentChannel must be set, or the channel type check throws.
        if (currentMedia != null) {
            if (currentMedia.type.equals("archive") || currentMedia.type.equals("page")) {
                additionalControls.setVisibility(View.VISIBLE);
            } else
                additionalControls.setVisibility(View.GONE);
        } else if (currentChannel.channelInfo.type.equals("embed")) {
            additionalControls.setVisibility(View.GONE);
        }

        // Records this player in the statistics manager and pushes it to the cast manager.
        if (!offline) {
            configureStatistics(webPlayerFragment);
            updateCastMedia(webPlayerFragment);
        }

        // contentReady is set only after the replace has been committed, so back works once the
        // player is in place.
        autoPlay = true;
        replaceFragment(mediaContainer.getId(), webPlayerFragment, webPlayerFragment.getFragmentTag());
        contentReady = true;

        // Inside a playlist, the list is marked 100% watched as soon as web playback starts.
        if (playlist != null) {
            MediaListFragment mediaListFragment = playlistFragments.get(playlist.playlistInfo.id);
            if (mediaListFragment != null) {
                if (mediaListFragment instanceof RelatedVideosFragment)
                    ((RelatedVideosFragment) mediaListFragment).setWatchedPercent(100);
            }
        }
    }

    /**
     * Switches to another item: pending requests are cancelled so a late reply can't overwrite the
     * new selection, then the item is configured; with a connected cast session the channel or
     * media is also loaded on the receiver.
     */
    private void startMedia(GeneralMediaInfo mediaInfo) {
        HttpRequester.cancelAllRequests();
        currentMedia = mediaInfo;
        configureMedia();
        // A channel takes priority over the media when both are set.
        if (castManager.isConnected()) {
            if (currentChannel != null)
                castManager.setChannel(currentChannel.channelInfo);
            else
                castManager.setMedia(currentMedia);
            castManager.loadMedia();
        }
    }

    /**
     * Cancels every pending request before finishing, so no callback runs against the closing
     * screen; onFailure ignores cancelled calls.
     */
    private void finishActivity() {
        HttpRequester.cancelAllRequests();
        // Hides the soft keyboard, for example one left open by a chat or comment field.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        finish();
    }

    /**
     * Looks fragments up in the support manager by the tag given when they were added.
     */
    private Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Stores the guide and, unless in component mode or the guide is empty, adds the multi-EPG
     * list; in multi-EPG mode it also picks the starting channel and loads it.
     */
    private void applyGuide(Guide tmpGuide) {
        guide = tmpGuide;
        // setRefreshing(false) runs only when the list is added, so otherwise the refresh
        // indicator is left to the channel load.
        if (!guide.list.isEmpty() && !component) {
            MultiEpgFragment fragment = new MultiEpgFragment();
            fragment.setInstance(instance);
            fragment.setUser(user);
            fragment.setGuide(tmpGuide);
            fragment.setProgramListener(this);
            addFragment(R.id.eitv_player_multi_epg_container, fragment);
            setRefreshing(false);
        }

        // channelName is compared with each entry's id, and the first match wins; with no name or
        // no match, channel 0 is used. Example: a name equal to the id at index 3 sets
        // channelIndex to 3.
        if (multiEpg) {
            channelIndex = 0;
            if (channelName != null) {
                for (int i = 0; i < tmpGuide.list.size(); i++) {
                    if (channelName.equals(tmpGuide.list.get(i).id)) {
                        channelIndex = i;
                        break;
                    }
                }
            }
            // guide.list must hold at least channelIndex + 1 entries here.
            ChannelInfo tmpChannelInfo = tmpGuide.list.get(channelIndex);
            // Failures are ignored, so a failed channel load leaves the screen waiting.
            HttpRequester.requestChannel(new Callback() {
                @Override
                public void onFailure(Call call, Throwable error) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // The reply builds the channel info fragment and runs configureMedia, which
                    // now takes the channel branch.
                    if (response.body() instanceof Channel) {
                        currentChannel = (Channel) response.body();
                        addChannelInfoFragment();
                        configureMedia();
                        // In component mode the channel guide is also requested; its reply chooses
                        // what plays.
                        if (component)
                            HttpRequester.requestChannelGuide(this, currentChannel.channelInfo.id, "");
                    }
                }
            }, tmpChannelInfo.id, 1, 1, false);
        }
    }

    /**
     * True only when the program's start is strictly before now and its end strictly after now; a
     * parse failure or missing time gives false. Example: start 10:00 and end 11:00 UTC at 10:30
     * is live; at exactly 10:00 it is not.
     */
    private boolean isProgramLive(Program current) {
        try {
            // Times are read as ISO-8601 UTC with milliseconds, such as 2000-01-01T10:00:00.000Z;
            // without the milliseconds the parse fails.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date start = dateFormat.parse(current.info.start);
            Date end = dateFormat.parse(current.info.end);
            Date now = Calendar.getInstance().getTime();
            // A live program is played from the channel's live stream, and any other one from the
            // archive URL.
            return (start.before(now) && end.after(now));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * True only when the stream type is "embed", the media type is "m3u8" and a URL is present;
     * such streams play the URL directly with no signed link.
     */
    private boolean isEmbedM3u8(ChannelInfo channelInfo) {
        return channelInfo.live_stream_type != null && channelInfo.live_stream_type.equals("embed") &&
                channelInfo.live_stream_media_type != null && channelInfo.live_stream_media_type.equals("m3u8") &&
                channelInfo.live_stream_media_url != null;
    }

    /**
     * The index moves up by one with no wrap-around, so channelIndex must be below
     * guide.list.size() - 1 before this call.
     */
    private void nextChannel() {
        channelIndex++;
        loadChannel(guide.list.get(channelIndex), channelIndex);
    }

    /**
     * The dialog lists the guide's channel names in guide order, so the tapped position is also
     * the index into guide.list.
     */
    private void showChannelDialog() {
        AlertDialog.Builder channelsDialog = new AlertDialog.Builder(this);
        channelsDialog.setTitle(R.string.epg);
        // channelNames returns null when no guide is loaded.
        channelsDialog.setItems(channelNames(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChannelInfo tmpChannelInfo = guide.list.get(which);
                loadChannel(tmpChannelInfo, which);
            }
        });

        AlertDialog alert = channelsDialog.create();
        alert.show();
    }

    /**
     * Embedded m3u8 channels play their URL at once; every other channel first asks for a signed
     * link, and the SignedLink branch of onResponse decides between the HLS and web players.
     */
    private void playChannel() {
        ChannelInfo channelInfo = currentChannel.channelInfo;
        isLive = channelInfo.live_linear;
        // The assignment inside the condition also sets isEmbedStream, which playStream passes on
        // as the raw-URL flag.
        if ((isEmbedStream = isEmbedM3u8(channelInfo))) {
            playStream(channelInfo.live_stream_media_url, channelInfo.thumb_url, null);
        } else {
            // Set before the request so that an unsuccessful reply doesn't close the screen.
            awaitingSignedLink = true;
            HttpRequester.requestSignedLink(this, channelInfo.collection, channelInfo.id);
        }
    }

    /**
     * Plays a program from the archive by adding ?program=<id> to the program channel's HLS URL;
     * when the program belongs to another guide channel, that channel's info is swapped into the
     * current Channel object first.
     */
    private void playProgram() {
        if (currentProgram != null) {
            // Example: program "p1" on channel "c1" gives the default channels HLS URL for "c1"
            // followed by ?program=p1.
            String streamLink = HttpRequester.getDefaultHlsPlayUrl("channels", currentProgram.channel_id) + "?program=" + currentProgram.id;
            isLive = false;
            // Only channelInfo is swapped; the medias, quizzes and sub-channels of currentChannel
            // stay those of the earlier channel.
            if (!currentChannel.channelInfo.id.equals(currentProgram.channel_id)) {
                if (guide != null) {
                    for (ChannelInfo tmpChannelInfo : guide.list) {
                        if (tmpChannelInfo.id.equals(currentProgram.channel_id)) {
                            // The swap happens only when a guide is loaded; without one the
                            // program plays under the old channel info.
                            currentChannel.channelInfo = tmpChannelInfo;
                            isEmbedStream = isEmbedM3u8(tmpChannelInfo);
                            addChannelInfoFragment();
                            break;
                        }
                    }
                }
            }
            playStream(streamLink, currentProgram.thumb_url, null);
        }
    }

    /**
     * Chooses how to present currentMedia: the parental dialog first, then the TVOD lock, then a
     * player or event view by type; unknown types close the screen.
     */
    private void playCurrentMedia() {
        if (currentMedia == null)
            return;

        EitvApplication.log(EitvPlayerActivity.class.getSimpleName(), "playCurrentMedia - " + currentMedia.type + " - " + currentMedia.id);

        // The dialog's unblock reaches onParentalUnblocked, which clears autoPlay and reloads, so
        // this check is skipped on the second pass.
        if (isParentalBlocked() && autoPlay) {
            if (currentChannel != null)
                showParentalDialog(currentChannel.channelInfo.name);
            else if (currentMedia != null)
                showParentalDialog(currentMedia.name);
            // Clearing the media makes isParentalBlocked fall back to the channel until the reload
            // stores the media again.
            currentGeneralMedia = null;
        } else {
            // TVOD media the user doesn't own shows the thumbnail with the lock instead of a
            // player.
            if (currentMedia.tvod_enabled && !currentMedia.tvod_user)
                showTvodBackground();
            else {
                // type must be non-null, or the switch throws a NullPointerException.
                switch (currentMedia.type) {
                    case "video":
                    case "audio": {
                        String streamLink = HttpRequester.getDefaultHlsPlayUrl(currentMedia.collection, currentMedia.id);
                        playStream(streamLink, currentMedia.thumb_url, currentMedia.formats);
                        break;
                    }
                    case "embed":
                        // Embedded media counts as HLS when media_type is "m3u8" or the URL
                        // contains "m3u8"; other embeds open their web play page.
                        if ((currentMedia.media_type != null && currentMedia.media_type.equals("m3u8"))
                                || currentMedia.url.contains("m3u8"))
                            playStream(currentMedia.url, currentMedia.thumb_url, currentMedia.formats);
                        else {
                            String playUrl = HttpRequester.getDefaultWebViewPlayUrl(currentMedia.collection, currentMedia.id);
                            playWebView(playUrl);
                        }
                        break;
                    case "archive":
                        // Archives inside a playlist use the playlist-aware web URL.
                        String streamLink;
                        // The media fields are read as received; outside a playlist the plain web
                        // play URL is used.
                        if (playlist != null) {
                            streamLink = HttpRequester.getDefaultWebViewArchivePlayUrl(playlist.playlistInfo.id, currentMedia.collection, currentMedia.id);
                        } else
                            streamLink = HttpRequester.getDefaultWebViewPlayUrl(currentMedia.collection, currentMedia.id);

                        playWebView(streamLink);
                        break;
                    case "page":
                        playWebView(HttpRequester.getDefaultWebViewPlayUrl(currentMedia.collection, currentMedia.id));
                        break;
                    // Events follow this order: terminated, published (realtime or streaming),
                    // permanent, and otherwise scheduled; only in the permanent case is chat added
                    // without checking chat_perm.
                    case "event":
                        try {
                            // A finished event shows the ended-event view, with chat when it is
                            // permitted and the chat container exists.
                            if (currentMedia.terminated) {
                                addLiveEventFragment(true, null);
                                if (currentMedia.chat_perm && chatContainer != null) {
                                    addChatFragment(currentMedia);
                                    chatContainer.setVisibility(View.VISIBLE);
                                    infoButton.setVisibility(View.VISIBLE);
                                    chatButton.setVisibility(View.VISIBLE);
                                }
                            } else if (currentMedia.published) {
                                // Realtime published events open the web player after the
                                // permission request.
                                if (currentMedia.realtime) {
                                    // The permission request doesn't block, so the web player
                                    // starts before the user answers.
                                    if (!hasPermissions(EitvPlayerActivity.this, requiredPermissions)) {
                                        ActivityCompat.requestPermissions(EitvPlayerActivity.this, requiredPermissions, permissionRequestCode);
                                    }
                                    playWebView(HttpRequester.getDefaultWebViewPlayUrl(currentMedia.collection, currentMedia.id));
                                    if (currentMedia.chat_perm && chatContainer != null) {
                                        addChatFragment(currentMedia);
                                        chatContainer.setVisibility(View.VISIBLE);
                                        infoButton.setVisibility(View.VISIBLE);
                                        chatButton.setVisibility(View.VISIBLE);
                                    }
                                }
                                // Streaming events that are not realtime play the HLS URL;
                                // realtime ones use the web player; chat is added when permitted.
                                if (currentMedia.streaming) {
                                    if (!currentMedia.realtime) {
                                        streamLink = HttpRequester.getDefaultHlsPlayUrl(currentMedia.collection, currentMedia.id);
                                        playStream(streamLink, currentMedia.thumb_url, currentMedia.formats);
                                    } else {
                                        if (!BaseActivity.hasPermissions(this, requiredPermissions)) {
                                            ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);
                                        }
                                        playWebView(HttpRequester.getDefaultWebViewPlayUrl(currentMedia.collection, currentMedia.id));
                                    }
                                    if (currentMedia.chat_perm && chatContainer != null) {
                                        addChatFragment(currentMedia);
                                        chatContainer.setVisibility(View.VISIBLE);
                                        infoButton.setVisibility(View.VISIBLE);
                                        chatButton.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // Published events that are neither streaming nor realtime
                                    // show the waiting event view with no date.
                                    if (!currentMedia.realtime) {
                                        addLiveEventFragment(false, null);
                                        if (currentMedia.chat_perm && chatContainer != null) {
                                            addChatFragment(currentMedia);
                                            chatContainer.setVisibility(View.VISIBLE);
                                            infoButton.setVisibility(View.VISIBLE);
                                            chatButton.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            } else if (currentMedia.permanent) {
                                // Permanent events show the event view, and chat whenever the
                                // container exists.
                                addLiveEventFragment(false, null);
                                if (chatContainer != null) {
                                    addChatFragment(currentMedia);
                                    chatContainer.setVisibility(View.VISIBLE);
                                    infoButton.setVisibility(View.VISIBLE);
                                    chatButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Scheduled events parse their start time in the same UTC format
                                // as programs.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date startDate = dateFormat.parse(currentMedia.start);
                                // A start in the future is passed to the event view; a past start
                                // is passed as null. Example: a start one hour ahead gives that
                                // date, and one minute ago gives null.
                                if (startDate.getTime() > System.currentTimeMillis())
                                    addLiveEventFragment(false, startDate);
                                else
                                    addLiveEventFragment(false, null);
                            }
                        } catch (ParseException e) {
                            // A start time that can't be parsed closes the player.
                            e.printStackTrace();
                            finishActivity();
                        }
                        break;
                    // Any other type, such as one with no branch above, closes the activity.
                    default:
                        finishActivity();
                        break;
                }
            }
        }
    }

    /**
     * Returns the guide's channel names in list order, or null when no guide is loaded.
     */
    private String[] channelNames() {
        String[] out = null;
        if (guide != null) {
            LinkedList<String> names = new LinkedList<String>();
            for (int i = 0; i < guide.list.size(); i++) {
                names.add(guide.list.get(i).name);
            }
            out = names.toArray(new String[names.size()]);
        }
        return out;
    }

    /**
     * The index moves down by one with no wrap-around, so channelIndex must be at least 1 before
     * this call.
     */
    private void previousChannel() {
        channelIndex--;
        loadChannel(guide.list.get(channelIndex), channelIndex);
    }

    /**
     * Clears the info area before a reload while keeping the player, lists and EPG in place.
     */
    private void removeNonPlayerFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                // Player, playlist list, playlist navigation, EPG fragments and the sub-channel
                // player's list survive reloads. All other fragments are removed.
                if (!(fragment instanceof PlayerFragment) && !(fragment instanceof RelatedVideosFragment)
                        && !(fragment instanceof MediaNavigationFragment) && !(fragment instanceof EpgFragment) &&
                        !(fragment instanceof MultiEpgFragment) && !"subchannellist".equals(fragment.getTag())) {
                    fragmentTransaction.remove(fragment);
                }
            }
            // commitAllowingStateLoss lets this run from network callbacks after the state has
            // been saved, without throwing.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Removes the first PlayerFragment found and forgets it; live-event and progress fragments
     * stay, and the TVOD lock is hidden.
     */
    private void removePlayerFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                // Stops at the first match, so only one player is removed on each call.
                if (fragment instanceof PlayerFragment) {
                    fragmentTransaction.remove(fragment);
                    playerFragment = null;
                    break;
                }
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
        // tvodLock must already be found; showTvodBackground shows it again after this call.
        tvodLock.setVisibility(View.GONE);
    }

    /**
     * Replaces the container's content, then sets up the cast button: it is hidden for media that
     * is neither video nor embedded m3u8 or when offline, and initialised for other media and for
     * channels.
     */
    private void replaceFragment(int id, Fragment fragment, String fragmentTag) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(id, fragment, fragmentTag);
            // commit() throws once the state has been saved; the exception is printed and the cast
            // setup below still runs.
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only media whose media_type is "m3u8" counts here; unlike playCurrentMedia, a URL
        // containing "m3u8" is not enough.
        if (currentMedia != null) {
            boolean isEmbedM3u8 = false;
            if (currentMedia.type.equals("embed")) {
                if (currentMedia.media_type != null && currentMedia.media_type.equals("m3u8"))
                    isEmbedM3u8 = true;
            }

            // Read as (not video and not embedded m3u8) or offline. Example: online "audio" hides
            // the button, and online "video" or "embed" with media_type "m3u8" shows it.
            if (!currentMedia.type.equals("video") && !isEmbedM3u8 || offline) {
                mediaRouteButton = findViewById(R.id.media_route_button);
                mediaRouteButton.setVisibility(View.GONE);
            } else {
                initChromecast();
            }
        } else if (currentChannel != null) {
            // Channels always set up the cast button.
            initChromecast();
        }
    }

    /**
     * Leaves the player: for media other than quizzes the position is saved first and the teardown
     * runs in its callback; otherwise it runs at once.
     */
    private void exitPlayer() {
        if (statisticsManager != null && currentMedia != null && !currentMedia.type.equals("quiz")) {
            // The teardown waits for the save callback, so the screen stays open until the save
            // completes.
            statisticsManager.saveCurrentPosition(saved -> {
                statisticsManager.reset();
                // finish() only schedules destruction, so the fragment removals after it still run
                // on the live activity.
                finishActivity();
                clearFragments();
                removePlayerFragment();
                removeNonPlayerFragments();
            });
        } else {
            // Quizzes, channels and programs skip the position save.
            finishActivity();
            clearFragments();
            removePlayerFragment();
            removeNonPlayerFragments();
        }
    }

    /**
     * Completes the HLS player setup and shows it: ids, resume point and background audio come
     * from the current media, then cast, statistics and the container replacement follow.
     */
    private void startFragmentPlayer(EitvHlsPlayerFragment player) {
        String eventId = null;
        if (currentMedia != null && currentMedia.type != null) {
            // eventId is the media id for events, an empty string for other media and null for
            // channels and programs.
            eventId = currentMedia.type.equals("event") ? currentMedia.id : "";

            player.setVideoId(currentMedia.id);
            player.setAssetId(currentMedia.collection);
            // Resuming needs a known duration and the instance's progress setting; the duration
            // string must be numeric, or parseInt throws.
            if (currentMedia.duration_in_seconds != null) {
                if (EitvApplication.instanceInfo.player_progress) {
                    player.setResumeFromLast(true);
                    // The resume point is set only before the end. Example: last_view_time 300
                    // with duration "1200" resumes at lastViewTime, while 1200 of 1200 sets no
                    // resume second.
                    if (currentMedia.last_view_time < Integer.parseInt(currentMedia.duration_in_seconds)) {
                        player.setResumeSeconds(lastViewTime);
                    }
                }
            }
            // Only audio items keep playing in the background.
            player.setKeepPlayingInBackground(currentMedia.type.equals("audio"));
        }
        // Cast is connected before the statistics setup, with the user and event id.
        player.connectCast(this, eventId, user);
        // Offline playback reports no statistics and sets up no cast media.
        if (!offline && statisticsManager != null) {
            configureStatistics(player);
            updateCastMedia(player);
            // Action code 4 is sent once, as the player is attached.
            statisticsManager.dispatchPlaybackAction(4);
        }
        // The replacement also decides whether the cast button shows.
        replaceFragment(mediaContainer.getId(), player, player.getFragmentTag());
        contentReady = true;
        mediaInfoContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the info area for a channel and optional program: the channel header always, and in
     * single-channel or component mode also the program info, EPG, media and quiz lists and one
     * request per sub-channel.
     */
    private void loadProgramChannel(Program programInfo) {
        removeNonPlayerFragments();
        addChannelInfoFragment();
        // In multi-EPG mode outside component mode only the header is added, and the multi-EPG
        // list stands in for the rest.
        if (!multiEpg || component) {
            if (programInfo != null) {
                addProgramInfoFragment(programInfo);
            }
            // With a null guide the EPG fragment gets none here; the ChannelGuide reply passes one
            // in.
            showEpgFragment(null);
            addMediaRelatedFragment();
            addQuizzesFragment();
            // Each sub-channel reply adds its own list when it arrives; failed requests are
            // ignored.
            for (SubChannelInfo subChannelInfo : currentChannel.subchannels) {
                HttpRequester.requestSubChannel(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful() && response.body() instanceof SubChannel) {
                            SubChannel subChannel = (SubChannel) response.body();
                            addSubChannelFragment(subChannel);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable error) {
                    }
                }, currentChannel.channelInfo.id, subChannelInfo.id, 1, false);
            }
        }
    }

    /**
     * Rebuilds the info area for a loaded media: playlist header, media info, donation, playlist
     * navigation and comments are added in this order, which sets their order in the shared info
     * container.
     */
    private void onMediaLoaded(final GeneralMedia responseMedia) {
        removeNonPlayerFragments();
        addPlaylistInfoFragment();
        addMediaInfoFragment(responseMedia);
        addDonationFragment(responseMedia);
        // Outside a playlist this adds nothing.
        addPlaylistNavigation(responseMedia);
        // Comments can be hidden app-wide.
        if (!EitvApplication.getInstance().isCommentsHidden())
            addCommentsFragment(responseMedia);

        // The scroll to the top waits 300 ms, after the new fragments have been committed.
        if (infoScrollView != null)
            infoScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    infoScrollView.smoothScrollTo(0, 0);
                }
            }, 300);

        // Navigation refreshes after the playlist and current item have been set above.
        if (mediaFragment != null)
            mediaFragment.refresh();
    }

    /**
     * The activity is passed as the dialog's listener, so unlocking comes back through
     * onParentalUnblocked.
     */
    private void showParentalDialog(String assetName) {
        final ParentalDialog parentalControl = new ParentalDialog(EitvPlayerActivity.this, instance, assetName, EitvPlayerActivity.this);
        parentalControl.setInstance(instance);
        parentalControl.show();
    }

    /**
     * Pull-to-refresh is disabled while refreshing, so a second pull can't start another reload;
     * layouts without the swipe view skip this.
     */
    private void setRefreshing(boolean refresh) {
        if (swipeLayout != null) {
            swipeLayout.setEnabled(!refresh);
            swipeLayout.setRefreshing(refresh);
        }
    }

    /**
     * Loads the thumbnail into the media container's background; playStream later clears it.
     */
    private void loadThumbnail(String thumbUrl) {
        ImageTarget imageTarget = new ImageTarget() {
            @Override
            public void onResourceReady(Object image, com.bumptech.glide.request.transition.Transition animation) {
                super.onResourceReady(image, animation);
                if (image instanceof Bitmap) {
                    Bitmap bitmap = (Bitmap) image;
                    EitvPlayerActivity.this.mediaContainer.setBackground(new BitmapDrawable(getResources(), bitmap));
                }
            }
        };

        ImageLoader.load(this, thumbUrl, imageTarget);
    }

    /**
     * Pull-to-refresh for media: the media is fetched again and only the info area is rebuilt, so
     * playback continues.
     */
    private void reloadMedia() {
        InstanceInfo config = EitvApplication.instanceInfo;
        Callback httpCallback = new Callback() {
            @Override
            public void onFailure(Call call, Throwable error) {
                setRefreshing(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful() && response.body() instanceof GeneralMedia) {
                    GeneralMedia generalMedia = (GeneralMedia) response.body();
                    onMediaLoaded(generalMedia);
                }
                // The refresh indicator stops for any reply, successful or not.
                setRefreshing(false);
            }
        };
        HttpRequester.requestMedia(httpCallback, currentMedia.collection, currentMedia.id, 1, config.tvod_enabled, config.donation_enabled);
    }

    /**
     * Asks the server again which playlist items are unlocked; when the next item is now open, the
     * list and navigation are marked 100% watched. playlist and currentMedia must be non-null.
     */
    private void reloadPlaylistMedia() {
        Callback httpCallback = new Callback() {
            @Override
            public void onFailure(Call call, Throwable error) {
                setRefreshing(false);
                contentReady = true;
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful() && response.body() instanceof Playlist) {
                    Playlist tmp = (Playlist) response.body();
                    // Only the unlock list is copied; the rest of the local playlist stays as it
                    // was.
                    playlist.unblocked_media = tmp.unblocked_media;
                    Log.d("markBlockedMedias", String.valueOf(playlist.unblocked_media));
                    playlist.markBlockedMedias();
                    // The list entry must be a RelatedVideosFragment here, or the cast throws.
                    if (!playlist.isNextMediaBlocked(currentMedia.id, currentMedia.collection)) {
                        RelatedVideosFragment relatedMediasFragment = (RelatedVideosFragment) playlistFragments.get(playlist.playlistInfo.id);
                        if (relatedMediasFragment != null) {
                            relatedMediasFragment.setPlaylist(playlist);
                            relatedMediasFragment.setWatchedPercent(100);
                        }
                        MediaNavigationFragment mediaNavigationFragment = (MediaNavigationFragment) findFragmentByTag("playlistmediasnavigation");
                        if (mediaNavigationFragment != null) {
                            mediaNavigationFragment.setPlaylist(playlist);
                            mediaNavigationFragment.setWatchedPercent(100);
                        }
                    }
                }
                setRefreshing(false);
                // contentReady is restored on any reply, so back works again.
                contentReady = true;
            }
        };
        // Sent by onActivityResult after result code 5000, which cleared contentReady first.
        HttpRequester.requestPlaylistMedia(httpCallback, playlist.playlistInfo.id, currentMedia.collection, currentMedia.id);
    }

    /**
     * Pull-to-refresh for a program: fetches it again and rebuilds the channel and program info
     * without restarting playback; currentProgram must be non-null.
     */
    private void reloadProgram() {
        Callback httpCallback = new Callback() {
            @Override
            public void onFailure(Call call, Throwable error) {
                setRefreshing(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful() && response.body() instanceof Program) {
                    Program program = (Program) response.body();
                    loadProgramChannel(program);
                }
                setRefreshing(false);
            }
        };
        HttpRequester.requestProgram(httpCallback, currentProgram.channel_id, currentProgram.id, 1);
    }

    /**
     * Adds without replacing, tagged with the fragment's class name, so several instances can
     * share one tag.
     */
    private void addFragment(int id, Fragment fragment) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The class-name tag means findFragmentByTag with that name returns one of those
            // instances.
            fragmentTransaction.add(id, fragment, fragment.getClass().getName());

            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like addFragment but with a caller-chosen tag, used for fragments that are later looked up
     * by name.
     */
    private void addFragmentTagged(int id, Fragment fragment, String tag) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(id, fragment, tag);
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A loaded media decides alone; only when none is loaded is the channel checked; with neither,
     * nothing is blocked.
     */
    private boolean isParentalBlocked() {
        if (currentGeneralMedia != null) {
            if (!currentGeneralMedia.user_parental_permission)
                return true;
        } else if (currentChannel != null) {
            if (!currentChannel.user_parental_permission)
                return true;
        }

        return false;
    }

    /**
     * Shows and wires the cast button only when the instance enables casting and a cast context is
     * available; exceptions from the cast framework are printed, and the button stays as it was.
     */
    private void initChromecast() {
        try {
            mediaRouteButton = findViewById(R.id.media_route_button);
            // With casting disabled the button is found but its visibility is left unchanged.
            if (EitvApplication.instanceInfo.chromecast_enabled) {
                CastContext castContext = CastContext.getSharedInstance(EitvApplication.getInstance());
                if (mediaRouteButton != null) {
                    if (castContext != null) {
                        CastButtonFactory.setUpMediaRouteButton(EitvApplication.getInstance(), mediaRouteButton);
                        // The listener is added on each call; onCastStateChanged then hides the
                        // button while no devices are available.
                        castContext.addCastStateListener(this);
                        mediaRouteButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Points the cast manager at the new player, with media taking priority over a channel;
     * nothing happens once onDestroy has cleared the manager.
     */
    private void updateCastMedia(PlayerFragment playerFragment) {
        if (currentMedia != null && castManager != null) {
            castManager.setMedia(currentMedia);
            castManager.setPlayer(playerFragment);
            castManager.setLive(isLive);
        } else if (currentChannel != null) {
            if (castManager != null) {
                castManager.setChannel(currentChannel.channelInfo);
                castManager.setPlayer(playerFragment);
                castManager.setLive(isLive);
            }
        }
    }

    /**
     * Shows the channel with the playlist info fragment; -1 is passed as its media count.
     */
    private void addChannelInfoFragment() {
        if (currentChannel != null) {
            PlaylistInfoFragment playlistInfoFragment = new PlaylistInfoFragment();
            playlistInfoFragment.setInstance(instance);
            // The channel's name, collection, descriptions and properties take the same places as
            // a playlist's.
            playlistInfoFragment.setDetails(new PlaylistDetails(currentChannel.channelInfo.name, currentChannel.channelInfo.collection,
                    -1, currentChannel.channelInfo.description, currentChannel.channelInfo.html_description,
                    currentChannel.channelInfo.properties));

            playlistInfoFragment.setListener(this);
            // Multi-EPG mode tags it "topInfoFragment"; otherwise the class-name tag is used.
            if (multiEpg)
                addFragmentTagged(R.id.eitv_player_media_info_container, playlistInfoFragment, "topInfoFragment");
            else
                addFragment(R.id.eitv_player_media_info_container, playlistInfoFragment);
        }
    }

    /**
     * Ids from the players' EPG controls: 0 opens the channel list, 1 goes to the previous channel
     * and 2 to the next; any other id is ignored.
     */
    @Override
    public void onEpgButtonClicked(int buttonId) {
        Log.d("EPGNavigation", "BUTTON CLICKED: " + buttonId);
        switch (buttonId) {
            case 0:
                showChannelDialog();
                break;
            case 2:
                nextChannel();
                break;
            case 1:
                previousChannel();
                break;
        }
    }

    @Override
    public void onBackClicked() {
        onBackPressed();
    }

    /**
     * Returns the URL to the caller with result code 3100 under the "url" extra; onActivityResult
     * forwards a 6000/3100 result here.
     */
    @Override
    public void onUrlResult(String result) {
        Intent output = new Intent();
        output.putExtra("url", result);
        // setResult runs before finishing so that the caller receives it.
        setResult(3100, output);
        finishActivity();
    }

    @Override
    public void onDownloadRequested(DownloadInfo downloadInfo) {
        openDownload(downloadInfo, instance, user);
    }

    @Override
    public void showFragment(Fragment fragment) {
        //Do nothing
    }

    /**
     * Stops the current player and cancels requests; a given item is configured directly, and with
     * none the playlist's list fragment moves to its next item.
     */
    @Override
    public void playNext(GeneralMediaInfo mediaInfo) {
        if (playerFragment != null)
            playerFragment.stop();

        HttpRequester.cancelAllRequests();

        // configureMedia resolves the item through the playlist endpoints when a playlist is
        // loaded.
        if (mediaInfo != null) {
            currentMedia = mediaInfo;
            configureMedia();
        } else if (playlist != null) {
            // A missing list fragment throws inside the try, and the exception is only logged.
            MediaListFragment mediaListFragment = playlistFragments.get(playlist.playlistInfo.id);
            try {
                mediaListFragment.goToNextMedia();
            } catch (Exception e) {
                EitvApplication.log(EitvPlayerActivity.class.getSimpleName(), "playNextMedia - listFragment may be null - goToNextMedia");
                EitvApplication.logException(e);
            }
        }
    }

    /**
     * Retry clears all fragments, including lists and EPG, before configuring again, so the whole
     * screen is rebuilt.
     */
    @Override
    public void onRetryMedia() {
        progressBar.setVisibility(View.VISIBLE);
        setRefreshing(true);
        clearFragments();
        configureMedia();
    }

    /**
     * Same steps as onRetryMedia.
     */
    @Override
    public void onRetryPlayback() {
        progressBar.setVisibility(View.VISIBLE);
        setRefreshing(true);
        clearFragments();
        configureMedia();
    }


    @Override
    public void onStateChanged(boolean newConnectionState) {
    }

    /**
     * mediaRouteButton is found in initChromecast before this listener is registered.
     */
    @Override
    public void onCastStateChanged(int newState) {
        if (newState == CastState.NO_DEVICES_AVAILABLE)
            mediaRouteButton.setVisibility(View.GONE);
        else
            mediaRouteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Removes every fragment, the player included, and clears the shared StateManager; the lock
     * view is null-checked because it can already be null.
     */
    @Override
    @SuppressLint("CommitTransaction")
    public void clearFragments() {
        // Shared state is cleared before the fragments that may use it are removed.
        StateManager.getInstance().clear();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment fragment : fm.getFragments()) {
            transaction.remove(fragment);
        }
        transaction.commitAllowingStateLoss();

        if (tvodLock != null)
            tvodLock.setVisibility(View.GONE);
    }

    /**
     * With autoPlay false, the reload's playCurrentMedia skips the parental check and plays the
     * content.
     */
    @Override
    public void onParentalUnblocked() {
        Log.d("PARENTALCONTROLUNBLOCK", "onParentalControlUnblocked: YES");
        autoPlay = false;
        configureMedia();
    }

    /**
     * Shows the error text and hides the spinner; the player fragment stays in place.
     */
    @Override
    public void onPlaybackError(String error) {
        Log.d("EitvPLayerActivity", "onPlaybackError: " + error);
        errorText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Starts opening a program: requests are cancelled, the spinner shows, and channelIndex
     * follows the program's channel so that next and previous continue from there.
     */
    @Override
    public void onProgramSelected(ProgramInfo programInfo) {
        HttpRequester.cancelAllRequests();
        progressBar.setVisibility(View.VISIBLE);
        setRefreshing(true);

        // When several guide entries share the id, the last one found sets the index.
        if (guide != null && !guide.list.get(channelIndex).id.equals(programInfo.channel_id)) {
            for (int i = 0; i < guide.list.size(); i++) {
                if (guide.list.get(i).id.equals(programInfo.channel_id)) {
                    channelIndex = i;
                }
            }
        }
        // The Program reply rebuilds the info area and plays live or from the archive.
        HttpRequester.requestProgram(this, programInfo.channel_id, programInfo.id, 1);
    }

    /**
     * Replaces the player with a progress fragment and disables the cast button; the button change
     * is posted to the UI thread because callers may be on another thread.
     */
    @Override
    public void showPlayerOptions() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mediaRouteButton != null) {
                    mediaRouteButton.setEnabled(false);
                }
            }
        });

        // The replacement also runs the cast-button setup in replaceFragment.
        PlayerProgressFragment pf = new PlayerProgressFragment();
        pf.setInstance(instance);
        pf.setListener(this);
        replaceFragment(mediaContainer.getId(), pf, pf.getFragmentTag());
    }

    @Override
    public void showProgress(boolean show) {
        //Do nothing
    }

    /**
     * Sends action code 1 when paused; skipped once onDestroy has cleared the manager.
     */
    @Override
    public void onPlaybackPaused() {
        if (statisticsManager != null)
            statisticsManager.dispatchPlaybackAction(1);
    }

    @Override
    public void onPlaybackStarted() {
        if (statisticsManager != null)
            statisticsManager.dispatchPlaybackAction(0);

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Sends action codes 1 and then 2 in this order; statisticsManager must be non-null here.
     */
    @Override
    public void onPlaybackPrepared() {
        statisticsManager.dispatchPlaybackAction(1);
        statisticsManager.dispatchPlaybackAction(2);
    }

    /**
     * For force_list playlists, once the watched percentage passes the playlist's required
     * percentage and the next item is still blocked, statistics are sent and the unlock state is
     * fetched again; when the next item opens, the lists get the percentage and the player
     * refreshes its controls.
     */
    @Override
    public void onViewProgress(long position, int percent) {
        if (playlist != null) {
            // Example: required 75 and progress 76 with the next item blocked sends the request;
            // progress 75 does not, because the test is strictly greater.
            if (playlist.playlistInfo.force_list && percent > playlist.playlistInfo.view_percent && !viewsRequestPending) {
                if (playlist.isNextMediaBlocked(currentMedia.id, currentMedia.collection)) {
                    // Set before the request so later progress ticks don't send another one until
                    // it finishes.
                    viewsRequestPending = true;
                    Log.d("viewsStatistic", "");
                    Log.d("viewsStatistic", " ******** will send current statistics ********");
                    // Action code 5 is sent before the unlock request.
                    statisticsManager.dispatchPlaybackAction(5);
                    Log.d("viewsStatistic", "requestPlaylistMedia - ID: " + currentMedia.id);
                    Callback playlistCallback = new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable error) {
                            viewsRequestPending = false;
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            if (response.isSuccessful() && response.body() instanceof Playlist) {
                                Playlist tmp = (Playlist) response.body();
                                if (playlist != null) {
                                    playlist.unblocked_media = tmp.unblocked_media;
                                    playlist.markBlockedMedias();
                                    // Nothing updates while the next item is still blocked, and a
                                    // later progress tick may ask again.
                                    if (!playlist.isNextMediaBlocked(currentMedia.id, currentMedia.collection)) {
                                        RelatedVideosFragment relatedMediasFragment = (RelatedVideosFragment) playlistFragments.get(playlist.playlistInfo.id);
                                        if (relatedMediasFragment != null) {
                                            relatedMediasFragment.setPlaylist(playlist);
                                            relatedMediasFragment.setWatchedPercent(percent);
                                        }
                                        MediaNavigationFragment mediaNavigationFragment = (MediaNavigationFragment) findFragmentByTag("playlistmediasnavigation");
                                        if (mediaNavigationFragment != null) {
                                            mediaNavigationFragment.setPlaylist(playlist);
                                            mediaNavigationFragment.setWatchedPercent(percent);
                                        }
                                        if (playerFragment != null)
                                            playerFragment.refreshControls();
                                    }
                                }
                            }
                            // Cleared for every reply, as in onFailure, so a later tick can retry.
                            viewsRequestPending = false;
                        }
                    };
                    HttpRequester.requestPlaylistMedia(playlistCallback, playlist.playlistInfo.id, currentMedia.collection, currentMedia.id);
                }
            }
        }
    }

    /**
     * At the end of playback, a playlist moves to its next item and is flagged as advancing;
     * otherwise the EPG, if shown, plays its next program.
     */
    @Override
    public void onPlaybackFinished() {
        if (statisticsManager != null)
            statisticsManager.dispatchPlaybackAction(3);
        if (playlist != null) {
            MediaListFragment mediaListFragment = playlistFragments.get(playlist.playlistInfo.id);
            try {
                // Set before the list moves, so onResult starts the chosen item without saving
                // position.
                playlistAdvancing = true;
                mediaListFragment.goToNextMedia();
            } catch (Exception e) {
                EitvApplication.log(EitvPlayerActivity.class.getSimpleName(), "onPlaybackFinish - listFragment may be null - goToNextMedia");
                EitvApplication.logException(e);
            }
        } else if (epgFragment != null) {
            // The EPG fragment picks the next program; in multi-EPG mode the field is null and
            // nothing follows.
            epgFragment.playNext();
        }
    }

    /**
     * Switches to another guide channel: the index is updated, a pending channel change is
     * flagged, casting is stopped, and the channel is fetched; a failure closes the screen, and an
     * unsuccessful reply is ignored.
     */
    @Override
    public void loadChannel(ChannelInfo channelInfo, int index) {
        channelIndex = index;
        // The flag makes configureMedia skip the program from the intent and play the channel
        // live.
        channelChangePending = true;
        // castManager must be non-null, so this can't run after onDestroy.
        if (castManager.isPlaying()) {
            castManager.stop();
        }
        HttpRequester.requestChannel(new Callback() {
            @Override
            public void onFailure(Call call, Throwable error) {
                finishActivity();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful() && response.body() instanceof Channel) {
                    currentChannel = (Channel) response.body();
                    addChannelInfoFragment();
                    configureMedia();
                    if (component)
                        HttpRequester.requestChannelGuide(this, currentChannel.channelInfo.id, "");
                }
            }
        }, channelInfo.id, 1, 1, false);
    }

    /**
     * Handles results of screens opened from here; pending requests are cancelled first so they
     * can't race the reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        HttpRequester.cancelAllRequests();
        // For 2000/2100 a playlist is configured again, and a single media has its fragments
        // cleared and is fetched again; currentMedia must be set.
        if (requestCode == 2000 && resultCode == 2100) {
            if (playlist != null) {
                configureMedia();
            } else {
                clearFragments();
                progressBar.setVisibility(View.VISIBLE);
                if (swipeLayout != null)
                    swipeLayout.setRefreshing(true);

                InstanceInfo config = EitvApplication.instanceInfo;
                HttpRequester.requestMedia(EitvPlayerActivity.this, currentMedia.collection, currentMedia.id, 1, config.tvod_enabled, config.donation_enabled);
            }
        }

        // 6000/3100 passes the returned URL to this activity's own caller.
        if (requestCode == 6000 && resultCode == 3100) {
            onUrlResult(data.getStringExtra("url"));
        }

        // For 5000 inside a playlist, the extra defaults to true; when the next item is still
        // blocked, contentReady is cleared and the unlock state is reloaded, which blocks back
        // until the reply.
        if (playlist != null && requestCode == 5000) {
            // data must be non-null here.
            externalActivityFinished = data.getBooleanExtra("externalActivityFinished ", true);
            if (externalActivityFinished && playlist.isNextMediaBlocked(currentMedia.id, currentMedia.collection)) {
                setRefreshing(true);
                contentReady = false;
                reloadPlaylistMedia();
            }
        }
    }

    /**
     * System back goes through the same check as the toolbar button: the player exits only when
     * the back button is visible and content is ready, and otherwise the press is ignored.
     */
    @Override
    public void onBackPressed() {
        if (backButton.getVisibility() == View.VISIBLE) {
            if (contentReady)
                exitPlayer();
        }
    }

    /**
     * Stores the new orientation and applies the matching layout at once.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        orientation = newConfig.orientation;
        updateSystemUiVisibility();
    }

    /**
     * Closes with result code 3200 so that the caller can react.
     */
    @Override
    public void onCookiesCleanup() {
        setResult(3200);
        finishActivity();
    }

    /**
     * Order matters here: window flags come first, then the extras (multiEpgEnabled picks the
     * layout), then the views, the theme, and finally offline playback or configureMedia.
     */
    @SuppressWarnings("ConstantConditions")
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 27 and up have setShowWhenLocked; older versions use the window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // FLAG_SECURE keeps the window out of screenshots and screen recording.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Keeps the screen on for as long as the player is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = EitvApplication.getInstance().getCurrentInstance();
        user = EitvApplication.currentUser;

        // Without extras, finish() is only scheduled, and the rest of onCreate still runs with
        // every content field null.
        if (getIntent().getExtras() != null) {
            currentMedia = (GeneralMediaInfo) getIntent().getSerializableExtra("media_info");
            currentChannel = (Channel) getIntent().getSerializableExtra("channel_info");
            channelId = getIntent().getStringExtra("channel_id");
            currentProgram = (ProgramInfo) getIntent().getSerializableExtra("program_info");
            offline = getIntent().getBooleanExtra("offline", false);
            multiEpg = getIntent().getBooleanExtra("multiEpgEnabled", false);
            channelName = getIntent().getStringExtra("channel_name");
            component = getIntent().getBooleanExtra("component", false);

            if (currentMedia != null)
                EitvApplication.log(EitvPlayerActivity.class.getSimpleName(), "onCreate - mediaType: " + currentMedia.type + " - ID: " + currentMedia.id);
        } else
            finishActivity();

        // A signed-in user's encoded DRM credentials are decoded from JSON into a new session; any
        // failure is printed and playback continues without them.
        if (EitvApplication.isUserLoggedIn()) {
            if ((EitvApplication.currentUser.userInfo.panaccess != null && !EitvApplication.currentUser.userInfo.panaccess.isEmpty())) {
                try {
                    String panaccessTmp = StringUtil.decode(EitvApplication.currentUser.userInfo.panaccess);
                    Gson gson = new Gson();
                    PanaccessSession session = new PanaccessSession(getApplicationContext());
                    PanaccessUser panaccessUser = gson.fromJson(panaccessTmp, PanaccessUser.class);
                    session.setCredentials(panaccessUser.username, panaccessUser.password);
                    session.setKeys(panaccessUser.key, panaccessUser.pin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Statistics are per activity, while the cast manager is a shared singleton.
        statisticsManager = new StatisticsManager();
        castManager = CastManager.getInstance();
        // The two layouts differ: the chat container and the info and chat buttons exist only in
        // the single-channel layout.
        if (multiEpg) {
            setContentView(R.layout.eitv_player_activity_multi_epg_layout);
        } else
            setContentView(R.layout.eitv_player_activity_layout);

        mainContainer = findViewById(R.id.eitv_player_media_main_container);
        mediaContainer = findViewById(R.id.eitv_player_media_default_container);
        tvodLock = findViewById(R.id.eitv_player_tvod_lock);
        infoScrollView = findViewById(R.id.eitv_player_media_info_scrollview);
        errorText = findViewById(R.id.eitv_player_media_error_txt);
        swipeLayout = findViewById(R.id.eitv_player_media_info_swipe_layout);
        progressBar = findViewById(R.id.eitv_player_media_progress);
        additionalControls = findViewById(R.id.additional_controls_layout);
        fullscreenButton = findViewById(R.id.fullscreen_button);
        mediaInfoContainer = findViewById(R.id.eitv_player_media_info_container);
        // These buttons are looked up only in the single-channel layout.
        if (!multiEpg) {
            chatContainer = findViewById(R.id.eitv_player_chat);
            infoButton = findViewById(R.id.eitv_player_info_btn);
            chatButton = findViewById(R.id.eitv_player_chat_btn);
            // The info and chat buttons switch the lower area between the swipe info panel and the
            // chat.
            if (infoButton != null)
                infoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        swipeLayout.setVisibility(View.VISIBLE);
                        chatContainer.setVisibility(View.GONE);
                    }
                });

            if (chatButton != null)
                chatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chatContainer.setVisibility(View.VISIBLE);
                        swipeLayout.setVisibility(View.GONE);
                    }
                });

            // Chat and both buttons start hidden; an event with chat shows them in
            // playCurrentMedia.
            if (chatContainer != null)
                chatContainer.setVisibility(View.GONE);
            infoButton.setVisibility(View.GONE);
            chatButton.setVisibility(View.GONE);

        }

        // Opens the current media's web play URL in a separate web view; the button is visible
        // only for archives and pages.
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String playUrl = HttpRequester.getDefaultWebViewPlayUrl(currentMedia.collection, currentMedia.id);
                openWebView(playUrl, instance);
            }
        });
        additionalControls.setVisibility(View.GONE);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // onBackPressed needs this button to be visible before it can exit.
        backButton = findViewById(R.id.back_bt);
        backButton.setVisibility(View.VISIBLE);
        // Back stays ignored until content has loaded.
        contentReady = false;
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The views used in applyTheme must already be found here.
        applyTheme();
        tvodLock.setVisibility(View.GONE);
        tvodLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentMedia != null)
                    openSubscribeForMedia(currentMedia, instance, user);
            }
        });
        // Saved before any immersive change so that portrait can restore it.
        decorView = getWindow().getDecorView();
        defaultUiVisibility = decorView.getSystemUiVisibility();
        errorText.setVisibility(View.GONE);

        // The layout starts in the loading state until a reply arrives.
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setRefreshing(true);
        }
        progressBar.setVisibility(View.VISIBLE);
        playlistFragments = new HashMap<>();
        // Offline playback reads downloaded files: refresh, rating and downloading are turned off,
        // and an info fragment is built from the intent's media. currentMedia and the signed-in
        // user must be non-null.
        if (offline) {
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
                swipeLayout.setEnabled(false);
            }
            // These changes apply to the local copy that the info fragment shows.
            currentMedia.rating_perm = false;
            currentMedia.app_download = false;

            removeNonPlayerFragments();

            GeneralMedia generalMedia = new GeneralMedia();
            generalMedia.info = currentMedia;
            addMediaInfoFragment(generalMedia);
            // Both ids are hashed to build the download path, so it matches where the download was
            // stored.
            String userId = CryptoUtils.hash(EitvApplication.currentUser.userInfo.id);
            String mediaId = CryptoUtils.hash(currentMedia.id);
            String streamLink;
            // Example: <filesDir>/<hashed user>/downloads/<collection>/<hashed
            // media>/playlist.m3u8; only audio and video are played, and other types show just the
            // info.
            switch (currentMedia.type) {
                case "audio":
                case "video":
                    streamLink = String.format(Locale.getDefault(), "%s/%s/%s/%s/playlist.m3u8",
                            userId, "downloads", currentMedia.collection, mediaId);
                    streamLink = new File(getFilesDir(), streamLink).toString();
                    playStream(streamLink, currentMedia.thumb_url, currentMedia.formats);
                    break;
            }
        } else {
            // Online media records a screen view named "<type>/<id>", after making sure the
            // tracker is set up with the instance's id when one is configured.
            if (currentMedia != null) {
                AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
                analyticsTracker.initialize(getApplicationContext());
                if (instance != null) {
                    if (EitvApplication.instanceInfo.ga_tracking_id != null && !EitvApplication.instanceInfo.ga_tracking_id.isEmpty()) {
                        analyticsTracker.ensureTracker(EitvApplication.instanceInfo.ga_tracking_id);
                    }
                }
                // Channel and program sessions send no screen view.
                analyticsTracker.sendScreenView(EitvApplication.instanceInfo.domain, currentMedia.type + "/" + currentMedia.id);
            }
            // Starts the request chain that ends in playback.
            configureMedia();
        }
    }

    /**
     * Releases views, managers and state, and unregisters the cast listener.
     */
    @Override
    protected void onDestroy() {
        EitvApplication.log(EitvPlayerActivity.class.getSimpleName(), "onDestroy");
        // unbindDrawables is given the main container.
        unbindDrawables(mainContainer);
        if (statisticsManager != null) {
            statisticsManager.reset();
            statisticsManager = null;
        }
        if (castManager != null) {
            castManager.setPlayer(null);
            castManager = null;
        }
        if (infoScrollView != null)
            infoScrollView.removeAllViews();
        if (mediaContainer != null)
            mediaContainer.removeAllViews();

        progressBar.setVisibility(View.GONE);
        playerFragment = null;
        toolbar = null;
        decorView = null;
        instance = null;
        user = null;
        currentMedia = null;
        currentChannel = null;
        currentProgram = null;
        playlist = null;
        epgFragment = null;
        backButton = null;
        mediaRouteButton = null;
        swipeLayout = null;
        errorText = null;
        tvodLock = null;
        viewsRequestPending = false;
        isEmbedStream = false;
        // The map is cleared and then dropped, so any later use throws.
        playlistFragments.clear();
        playlistFragments = null;
        // The cast context is fetched again to remove this listener; failures are printed.
        try {
            CastContext castContext = CastContext.getSharedInstance(EitvPlayerActivity.this.getApplicationContext());
            if (castContext != null) {
                CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);
                castContext.removeCastStateListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Shared failure handler: cancelled calls, such as those from cancelAllRequests, are ignored,
     * and any other failure closes the activity.
     */
    @Override
    public void onFailure(Call call, Throwable error) {
        error.printStackTrace();
        // isCanceled separates deliberate cancellation from real network errors.
        if (!call.isCanceled())
            finishActivity();
    }

    /**
     * Clears focus on pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        View view = this.getCurrentFocus();
        if (view != null) {
            view.clearFocus();
        }
    }

    /**
     * Shared reply handler: each body type has its own independent branch, and one body matches
     * one branch. An unsuccessful reply closes the screen unless a signed link was pending.
     */
    @Override
    public void onResponse(Call call, Response response) {
        // Only successful replies reach the type branches.
        if (response.isSuccessful()) {
            if (response.body() instanceof GeneralMedia) {
                GeneralMedia generalMedia = (GeneralMedia) response.body();
                currentGeneralMedia = generalMedia;
                currentMedia = generalMedia.info;
                lastViewTime = currentMedia.last_view_time;
                setRefreshing(false);
                onMediaLoaded(generalMedia);
                playCurrentMedia();
            }

            // A live channel reply adds its header and asks for the channel guide, which chooses
            // between the live stream and the current program.
            if (response.body() instanceof Channel) {
                currentChannel = (Channel) response.body();
                addChannelInfoFragment();
                HttpRequester.requestChannelGuide(this, currentChannel.channelInfo.id, "");
            }

            // The guide is cached on the application so that later multi-EPG screens skip this
            // request.
            if (response.body() instanceof Guide) {
                Guide tmpGuide = (Guide) response.body();
                EitvApplication.getInstance().setGuide(tmpGuide);
                applyGuide(tmpGuide);
            }

            // Looks for the program running now; with none the channel plays live (with the EPG in
            // single-channel mode), and with one its full details are fetched.
            if (response.body() instanceof ChannelGuide) {
                ChannelGuide channelGuide = (ChannelGuide) response.body();
                Date now = new Date();
                currentProgram = null;

                // If several programs cover the present moment, the last one in the list wins;
                // programs whose dates can't be parsed are skipped.
                for (ProgramInfo tmpProgramInfo : channelGuide.programs) {
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date start = dateFormat.parse(tmpProgramInfo.start);
                        Date end = dateFormat.parse(tmpProgramInfo.end);
                        if (start.before(now) && end.after(now)) {
                            currentProgram = tmpProgramInfo;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // currentProgram was cleared above, so null means nothing is running now.
                if (currentProgram == null) {
                    if (!multiEpg)
                        showEpgFragment(channelGuide);
                    playChannel();
                    setRefreshing(false);
                } else {
                    // The Program reply below then plays it live or from the archive.
                    HttpRequester.requestProgram(this, currentProgram.channel_id, currentProgram.id, 1);
                }
            }

            // The full program replaces currentProgram; the info area is rebuilt unless in
            // multi-EPG mode outside component mode.
            if (response.body() instanceof Program) {
                Program programInfo = (Program) response.body();
                currentProgram = programInfo.info;
                // Same condition as in loadProgramChannel.
                if (!multiEpg || component)
                    loadProgramChannel(programInfo);

                // A live program plays the channel stream, and any other one the archive URL.
                if (isProgramLive(programInfo))
                    playChannel();
                else
                    playProgram();

                setRefreshing(false);
            }

            // A quiz gets its info, a web player for its page, and the quiz screen opened on top.
            if (response.body() instanceof QuizMedia) {
                QuizMedia quizMedia = (QuizMedia) response.body();
                currentMedia = quizMedia.quiz;

                GeneralMedia generalMedia = new GeneralMedia();
                generalMedia.info = quizMedia.quiz;
                onMediaLoaded(generalMedia);
                String playUrl = HttpRequester.getDefaultWebViewPlayUrl(currentMedia.collection, currentMedia.id);
                playWebView(playUrl);
                // The quiz screen opens after the web player has been set up.
                openQuiz(instance, user, quizMedia.quiz.id, null, null, false);
                setRefreshing(false);
            }

            // Page media replaces the current item and goes straight to playback.
            if (response.body() instanceof PageMedia) {
                currentMedia = (PageMedia) response.body();
                playCurrentMedia();
                setRefreshing(false);
            }

            // Replaces the playlist, marks blocked items, and takes its initial item as the
            // current media.
            if (response.body() instanceof Playlist) {
                playlist = (Playlist) response.body();
                playlist.markBlockedMedias();
                currentMedia = playlist.initial_media;

                // Video and audio play straight from the playlist data; other types go back to
                // configureMedia, which may request again, for example a nested playlist.
                if (currentMedia.type.equals("video") || currentMedia.type.equals("audio")) {
                    currentGeneralMedia = playlist.getGeneralMedia();
                    lastViewTime = currentMedia.last_view_time;
                    setRefreshing(false);
                    onMediaLoaded(currentGeneralMedia);
                    playCurrentMedia();
                } else {
                    // With the playlist now set, configureMedia takes its playlist branch first.
                    configureMedia();
                }
            }

            // Plays the signed link: media uses the web player when realtime and HLS otherwise; a
            // channel uses the web page only when its stream type is "embed" and the link has no
            // "m3u8".
            if (response.body() instanceof SignedLink) {
                awaitingSignedLink = false;
                SignedLink link = (SignedLink) response.body();
                if (currentMedia != null) {
                    // Only events count as live among media items.
                    isLive = currentMedia.type.equals("event");
                    if (currentMedia.realtime)
                        playWebView(link.url);
                    else
                        playStream(link.url, currentMedia.thumb_url, currentMedia.formats);
                } else if (currentChannel != null) {
                    // Example: type "embed" with a link lacking "m3u8" opens the web play page,
                    // while type "hls" or no type plays the link directly.
                    ChannelInfo channelInfo = currentChannel.channelInfo;
                    isLive = channelInfo.live_linear;
                    if (channelInfo.live_stream_type != null) {
                        // Embedded channels depend on the link's text to choose the player.
                        if (channelInfo.live_stream_type.equals("embed")) {
                            if (!link.url.contains("m3u8")) {
                                String playUrl = HttpRequester.getDefaultWebViewPlayUrl(channelInfo.collection, channelInfo.id);
                                playWebView(playUrl);
                            } else
                                playStream(link.url, channelInfo.thumb_url, null);
                        } else
                            playStream(link.url, channelInfo.thumb_url, null);
                    } else
                        playStream(link.url, channelInfo.thumb_url, null);
                }
            }
        } else {
            // A failed signed link only clears the flag, which leaves the screen without a player;
            // every other failure closes it.
            if (awaitingSignedLink)
                awaitingSignedLink = false;
            else
                finishActivity();
        }
    }

    /**
     * Clears the image memory cache at any trim level.
     */
    @Override
    public void onTrimMemory(int level) {
        Log.d("MAIN", "onTrimMemory: level: " + level);
        ImageCache.clearMemory();
    }

    /**
     * Reapplies the orientation layout each time window focus changes, so immersive mode comes
     * back after dialogs close.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        updateSystemUiVisibility();
    }

    /**
     * Only stores the playlist; nothing on screen is rebuilt.
     */
    @Override
    public void onPlaylistLoaded(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Pull-to-refresh: drops the info fragments, cancels requests and reloads the media, or else
     * the program; with only a live channel nothing is reloaded.
     */
    @Override
    public void onRefresh() {
        setRefreshing(true);
        removeNonPlayerFragments();

        HttpRequester.cancelAllRequests();
        if (currentMedia != null) {
            reloadMedia();
        } else if (currentProgram != null)
            reloadProgram();
    }

    /**
     * Handles taps from the lists: taps during a refresh are ignored, so are taps on the current
     * item (except quizzes), and otherwise the item starts, after saving the position when the
     * next playlist item is still blocked.
     */
    @Override
    public void onResult(Object object) {
        // swipeLayout must be non-null here, or this check throws.
        if (!swipeLayout.isRefreshing()) {
            setRefreshing(true);
            if (object instanceof GeneralMediaInfo) {
                GeneralMediaInfo tmp = (GeneralMediaInfo) object;
                // Example: tapping the video already playing stops the indicator and returns;
                // tapping a quiz opens it again.
                if (currentMedia != null && tmp.id.equals(currentMedia.id) && !tmp.type.equals("quiz")) {
                    setRefreshing(false);
                    return;
                }
                // Starts at once when advancing after playback end, with no current item or a
                // quiz, outside a playlist, or when the next item is already open.
                if (playlistAdvancing || currentMedia == null || currentMedia.type.equals("quiz") || playlist == null || !playlist.isNextMediaBlocked(currentMedia.id, currentMedia.collection)) {
                    playlistAdvancing = false;
                    startMedia(tmp);
                } else if (statisticsManager != null) {
                    // Otherwise the position is saved first, which lets the server update what is
                    // unlocked before the switch.
                    statisticsManager.saveCurrentPosition(saved -> startMedia(tmp));
                } else {
                    playlistAdvancing = false;
                    startMedia(tmp);
                }
            }
        }
    }

    /**
     * Signs out with reason "signout"; logout's behaviour is defined outside this class.
     */
    @Override
    public void onSignOut() {
        logout(user, false, "signout");
    }

    /**
     * Like playNext but steps back: a given item is configured directly, or else the playlist's
     * list moves to its previous item, and a missing list is only logged.
     */
    @Override
    public void playPrevious(GeneralMediaInfo mediaInfo) {
        if (playerFragment != null)
            playerFragment.stop();

        HttpRequester.cancelAllRequests();
        if (mediaInfo != null) {
            currentMedia = mediaInfo;
            configureMedia();
        } else if (playlist != null) {
            MediaListFragment mediaListFragment = playlistFragments.get(playlist.playlistInfo.id);
            try {
                mediaListFragment.goToPreviousMedia();
            } catch (Exception e) {
                EitvApplication.log(EitvPlayerActivity.class.getSimpleName(), "playPreviousMedia - listFragment may be null - goToPreviousMedia");
                EitvApplication.logException(e);
            }
        }
    }

    @Override
    public void onRedirect(String url) {
        //Do nothing
    }

    @Override
    public void onDownloadUpdated(DownloadInfo downloadInfo) {
        //Do nothing here
    }
}
