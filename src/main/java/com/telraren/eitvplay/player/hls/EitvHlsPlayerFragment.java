/*
 * Hosts an ExoPlayer video player in a fragment. It plays either a downloaded HLS stream from
 * local files or a remote HLS or progressive stream, depending on setters that are called before
 * the view is created. onCreateView binds the layout and calls setupLocalPlayback or
 * setupStreamPlayback; these wire the buttons and build the player, and configurePlayer rebuilds
 * the media source whenever the stream format changes. Player state callbacks start and stop the
 * progress timer and the watermark and notify the playback listener, while fullscreen moves the
 * video layout between the fragment's container and a dialog. onDestroyView cancels timers,
 * releases the player and drops view references.
 */
package com.telraren.eitvplay.player.hls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.request.transition.Transition;
import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.Subtitle;
import com.telraren.eitvcloudapi.model.SubtitleList;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.cloud.control.CloudCommand;
import com.telraren.eitvplay.cloud.control.CloudControlClient;
import com.telraren.eitvplay.config.AppConfig;
import com.telraren.eitvplay.download.DownloadManager2;
import com.telraren.eitvplay.image.ImageLoader;
import com.telraren.eitvplay.image.ImageTarget;
import com.telraren.eitvplay.player.cast.CastManager;
import com.telraren.eitvplay.player.control.PlaybackController;
import com.telraren.eitvplay.player.core.EpgNavigationListener;
import com.telraren.eitvplay.player.core.api.PlaybackListener;
import com.telraren.eitvplay.player.core.api.PlayerControl;
import com.telraren.eitvplay.player.watermark.WatermarkController;
import com.telraren.eitvplay.player.playback.base.PlayerFragment;
import com.telraren.eitvplay.userinterface.widgets.EpgNavigationWidget;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.MimeTypes;
import com.panaccess.android.drm.DrmException;
import com.panaccess.android.drm.PanaccessDrm;
import com.panaccess.android.exoplayer.PanHlsExtractorFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment implements the player-control, ExoPlayer listener, transfer, media-source event and
 * cloud-control listener interfaces itself. That is why the same instance is handed to the player,
 * the data source factories, the media source and the cloud client.
 */
public class EitvHlsPlayerFragment extends PlayerFragment
        implements PlayerControl, Player.Listener, TransferListener, MediaSourceEventListener,
        CloudControlClient.Listener {
    /**
     * The video layout goes back into this container when leaving fullscreen. enterFullscreen
     * detaches the layout from its current parent and exitFullscreen re-adds it here.
     */
    private FrameLayout playerContainer;

    /**
     * True while the layout is shown in fullscreen. onOrientationChanged also sets it without
     * moving any view. scheduleSystemUiUpdate and the dialog's back handler read it.
     */
    private boolean fullscreen;

    /**
     * Holds the address or path of the media. In local mode initPlayer rewrites it into a file
     * URI. In stream mode configurePlayer treats it as HLS when it contains .m3u8 and as
     * progressive media otherwise.
     */
    private String streamUrl;

    /**
     * Format names offered after "auto" in the settings menu. The settings button is made visible
     * only when this list is non-empty.
     */
    private List<String> formats;
    /**
     * Subtitle entries backing the caption menu. In local mode they are built from downloaded
     * files; in stream mode they are replaced by the list fetched from the server.
     */
    private List<Subtitle> subtitles;
    /**
     * Name of the chosen subtitle. An empty string means captions are disabled. A null or empty
     * value makes configurePlayer prepare the plain source instead of calling applySubtitle.
     */
    private String selectedSubtitleName;
    /**
     * Menu title of the current speed. It stays null until the speed menu is first opened, which
     * sets it to the default label.
     */
    private String playbackSpeed;
    /**
     * Speed menu titles, built lazily on first use. The default-speed label sits at index 3,
     * between 0.75 and 1.25.
     */
    private LinkedList<String> playbackSpeeds;

    private PlaybackListener playbackListener;
    private String currentFormat;
    private String assetId;
    /**
     * Chooses the downloaded-file path (setupLocalPlayback, initPlayer) over the network path. It
     * also stops the progress timer from running for local playback.
     */
    private boolean localMode;
    private String artworkPath;
    private String videoId;
    /**
     * When true and the stream is not live, onResume jumps to resumeSeconds if that lies past the
     * furthest watched position.
     */
    private boolean resumeFromLast;
    private Activity activity;
    private Context context;
    private DefaultTrackSelector trackSelector;
    private DataSource.Factory dataSourceFactory;
    private MediaSource mediaSource;
    private int channelId;
    /**
     * Track count supplied by the caller. When it is above one, or the stream is live, the
     * language button is shown and opens the track dialog.
     */
    private int trackCount;
    /**
     * When false, onPause stops playback. When true, the player keeps playing while the fragment
     * is paused.
     */
    private boolean keepPlayingInBackground;
    /**
     * Switches configurePlayer to resolve the playlist through the DRM library for channelId,
     * using its extractor, instead of using streamUrl.
     */
    private boolean panaccessDrmEnabled = false;
    /**
     * Read in onCreateView to pick the spherical player view, so it has to be set before the view
     * is created.
     */
    private boolean spherical;
    private boolean showTimeBar = true;

    /**
     * When true, configurePlayer plays streamUrl exactly as given. When false, it appends a format
     * query parameter.
     */
    private boolean rawUrl;
    /**
     * Automatic retries left after player errors. Each retry decrements it and nothing resets it,
     * so one fragment instance retries at most three times.
     */
    private int errorRetries = 3;
    private boolean live;
    /**
     * Resume point in seconds. onResume multiplies it by 1000 before comparing it with
     * watchedMillis.
     */
    private long resumeSeconds;
    /**
     * Furthest position reached, in milliseconds. The progress timer only moves it forward, and
     * the end-of-stream path resets it to zero.
     */
    private long watchedMillis;
    /**
     * Decor view of the fullscreen dialog's window. scheduleSystemUiUpdate and
     * onOrientationChanged apply system UI flags to it.
     */
    private View dialogDecorView;
    private Dialog fullscreenDialog;

    private PlayerView playerView;
    private LinearLayout timerLayout;
    private LinearLayout settingsButtonsLayout;
    private SimpleExoPlayer player;
    private DefaultTimeBar timeBar;
    private ImageButton captionButton;
    private ImageButton settingsButton;
    private Timer progressTimer;
    private Timer hideControlsTimer;
    /**
     * System UI flags captured when the view is created. They are restored on the activity window
     * whenever fullscreen is off.
     */
    private int originalSystemUiVisibility;
    private View windowDecorView;
    private RelativeLayout buttonsLayout;
    private View mainButtonsLayout;
    private ProgressBar loadingCast;

    /**
     * Caption menu click listener, created on first use and reused for later popups. It reads the
     * fields at click time, so reusing it keeps selections current.
     */
    private PopupMenu.OnMenuItemClickListener menuItemListener;

    private AppCompatTextView castingText;
    private View castMiniController;
    /**
     * When this is non-null and active, progress reporting and the watermark start are skipped.
     */
    private PlaybackController castController;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton fullscreenButton;
    private ImageButton accelerationButton;
    private ImageButton languageButton;
    private RelativeLayout videoLayout;
    private EpgNavigationListener epgNavigationListener;
    private Guide epgGuide;
    private EpgNavigationWidget epgNavigationWidget;
    /**
     * EPG entry to highlight. It is kept here so the widget can receive it when it is bound in
     * onCreateView, even if the value is set earlier.
     */
    private int currentEpgIndex;
    private WatermarkController watermarkController;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout. Every view lookup below depends on this root, including the later
        // cast of the root to FrameLayout in exitFullscreen.
        rootView = inflater.inflate(R.layout.eitv_player_hls_layout, container, false);
        activity = getActivity();
        // Without a host activity no views, dialog or player are set up and the root view is
        // simply hidden.
        if (activity != null) {
            context = activity.getBaseContext();

            Window window = activity.getWindow();
            if (window != null) {
                windowDecorView = window.getDecorView();
                // Saves the activity's current system UI flags so leaving fullscreen can restore
                // them exactly.
                originalSystemUiVisibility = windowDecorView.getSystemUiVisibility();
            }

            playerContainer = rootView.findViewById(R.id.media_player_main_container);
            castingText = rootView.findViewById(R.id.media_payer_casting_text);
            castMiniController = rootView.findViewById(R.id.castMiniController);

            videoLayout = rootView.findViewById(R.id.media_player_video_layout);

            // The layout holds both a flat and a spherical player view; only the one picked here
            // is bound and made visible.
            if (spherical) {
                playerView = rootView.findViewById(R.id.media_player_spherical_video_view);
            } else {
                playerView = rootView.findViewById(R.id.media_player_video_view);
            }

            playerView.setVisibility(View.VISIBLE);
            playerView.setDrawingCacheEnabled(false);

            // Only with an EPG guide, the EPG widget follows the controller's visibility and the
            // listener hears about each change. The widget field is assigned further down in this
            // method, so the callback checks it for null.
            if (epgGuide != null) {
                playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
                    @Override
                    public void onVisibilityChange(int visibility) {
                        if(epgNavigationWidget != null) {
                            if (visibility == View.VISIBLE) {
                                epgNavigationWidget.setVisibility(View.VISIBLE);
                                if(playbackListener != null) {
                                    playbackListener.onControlsVisibilityChanged(true);
                                }
                            } else {
                                epgNavigationWidget.setVisibility(View.GONE);
                                if(playbackListener != null) {
                                    playbackListener.onControlsVisibilityChanged(false);
                                }
                            }
                        }
                    }
                });
            }
            // The dialog has to exist before enterFullscreen runs, and enterFullscreen can be
            // called at the end of this method when the device is already in landscape.
            createFullscreenDialog();

            mainButtonsLayout = rootView.findViewById(R.id.exo_main_buttons_layout);
            buttonsLayout = rootView.findViewById(R.id.exo_buttons_layout);
            playButton = buttonsLayout.findViewById(R.id.exo_play);
            pauseButton = buttonsLayout.findViewById(R.id.exo_pause);
            loadingCast = buttonsLayout.findViewById(R.id.exo_loading_cast);
            loadingCast.setVisibility(View.GONE);

            timerLayout = rootView.findViewById(R.id.timer_layout);

            settingsButtonsLayout = rootView.findViewById(R.id.settings_buttons_layout);
            captionButton = settingsButtonsLayout.findViewById(R.id.caption_button);
            languageButton = settingsButtonsLayout.findViewById(R.id.language_button);
            settingsButton = settingsButtonsLayout.findViewById(R.id.settings_button);
            accelerationButton = settingsButtonsLayout.findViewById(R.id.swap_media_acceleration);
            fullscreenButton = settingsButtonsLayout.findViewById(R.id.fullscreen_button);

            // Runs after the button lookups because it dereferences each of these views.
            applyControlTint();

            // These buttons start hidden. The setup methods reveal them only when subtitles,
            // formats or multiple tracks exist.
            captionButton.setVisibility(View.GONE);
            languageButton.setVisibility(View.GONE);
            settingsButton.setVisibility(View.GONE);

            // Local and stream setup each build their own player. Only the stream path fetches
            // subtitles from the server and can apply DRM.
            if (localMode) {
                setupLocalPlayback();
            } else {
                setupStreamPlayback();
            }


            User user = getUser();
            getInstance();

            // The watermark shows the user's name and email. It is only created when a user exists
            // and the instance enables it.
            if (user != null && EitvApplication.instanceInfo.player_watermark) {
                AppCompatTextView watermarkView = rootView.findViewById(R.id.media_player_watermark);
                watermarkView.setText(String.format("%s\n%s", user.userInfo.name, user.userInfo.email));

                // The cycle length is the sum of the show and hide values. For example, 10 and 20
                // give a cycle of 30.
                int cycleSeconds = getInstance().instanceInfo.player_watermark_show + getInstance().instanceInfo.player_watermark_hide;
                watermarkController = new WatermarkController(
                        activity, watermarkView, getInstance().instanceInfo.player_watermark_hide, cycleSeconds, getInstance().instanceInfo.player_watermark_show);
                // Bounds are measured after the first layout pass, once the view has a real size.
                // The listener then removes itself so it runs only once.
                playerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        watermarkController.updateBounds(playerView);
                        playerView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                });
            }

            // Binds the EPG widget with the stored guide, listener and index. It stays hidden
            // until the controller shows or fullscreen is entered.
            if (epgGuide != null) {
                epgNavigationWidget = rootView.findViewById(R.id.epg_navigation_layout);
                epgNavigationWidget.applyTheme(getInstance());
                epgNavigationWidget.setIsMultiEpgEnabled(true);
                epgNavigationWidget.setEpgNavigationClickListener(epgNavigationListener);
                epgNavigationWidget.setEpgGuide(epgGuide);
                epgNavigationWidget.setCurrentIndex(currentEpgIndex);
            }

            // A rotation of 90 or 270 degrees counts as landscape, so a fragment created while the
            // device is sideways opens straight into fullscreen.
            boolean isLandscape = activity != null && (activity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90
                    || activity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270);

            if (isLandscape) {
                enterFullscreen();
            }
        } else {
            rootView.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Moves the video layout into the fullscreen dialog, carries the EPG widget along, swaps the
     * button icon and then applies immersive flags after a delay.
     */
    private void enterFullscreen() {
        fullscreen = true;

        // The dialog is shown non-focusable and becomes focusable only after it copies the
        // activity's system UI flags, so it opens with the same bar state.
        fullscreenDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        ((ViewGroup) videoLayout.getParent()).removeView(videoLayout);
        // In fullscreen the EPG widget is detached from wherever it is and placed inside the video
        // layout, which keeps it visible over the video.
        if (epgGuide != null) {
            if (epgNavigationWidget != null && epgNavigationWidget.getParent() != null) {
                ((ViewGroup) epgNavigationWidget.getParent()).removeView(epgNavigationWidget);
            }
            videoLayout.addView(epgNavigationWidget);
            epgNavigationWidget.setVisibility(View.VISIBLE);

            settingsButtonsLayout.setPadding(0, 4, 10, 10);
        }
        // Pads the settings row and the timer away from the screen edges in fullscreen.
        // exitFullscreen sets them back to their smaller values.
        settingsButtonsLayout.setPadding(0, 0, 10, 0);
        timerLayout.setPadding(10, 0, 10, 5);
        // A view can have only one parent, which is why the layout was removed from its parent
        // before being added to the dialog.
        fullscreenDialog.addContentView(videoLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenDialog.show();
        fullscreenDialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        fullscreenDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        fullscreenButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.exit_fullscreen_button));

        // The player view changes size in the dialog, so the watermark bounds are recomputed once
        // after the next layout pass.
        if (watermarkController != null) {
            playerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    watermarkController.updateBounds(playerView);
                    playerView.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                }
            });
        }

        scheduleSystemUiUpdate();
    }

    /**
     * Reverses enterFullscreen by returning the video layout to playerContainer and the EPG widget
     * to the root, then dismissing the dialog.
     */
    private void exitFullscreen() {
        fullscreen = false;
        ((ViewGroup) videoLayout.getParent()).removeView(videoLayout);
        playerContainer.addView(videoLayout);

        if (epgGuide != null) {
            if (epgNavigationWidget != null && epgNavigationWidget.getParent() != null) {
                ((ViewGroup) epgNavigationWidget.getParent()).removeView(epgNavigationWidget);
            }
            ((FrameLayout) rootView).addView(epgNavigationWidget);

            // Outside fullscreen the EPG widget stays hidden until the controller visibility
            // listener shows it again.
            epgNavigationWidget.setVisibility(View.GONE);
        }

        fullscreenDialog.dismiss();
        fullscreenButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.fullscreen_button));

        // Restores the original activity flags after the delay, because fullscreen is now false.
        scheduleSystemUiUpdate();

        settingsButtonsLayout.setPadding(0, 4, 0, 0);
        timerLayout.setPadding(0, 0, 0, 0);

    }

    /**
     * Tints the control icons and their backgrounds, using white on the accent color by default or
     * the instance colors when configured. Color.parseColor throws IllegalArgumentException for a
     * malformed color string.
     */
    private void applyControlTint() {
        int tintColor = getResources().getColor(R.color.white);
        int backgroundColor = getResources().getColor(R.color.colorAccent);
        if (getInstance() != null && AppConfig.useInstanceColors()) {
            tintColor = Color.parseColor(getInstance().instanceInfo.color_primary_font);
            backgroundColor = Color.parseColor(getInstance().instanceInfo.color_primary_bg);
        }
        // SRC_ATOP keeps each icon's shape and paints it in the tint color; the background
        // drawable gets the background color the same way.
        captionButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        captionButton.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
        languageButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        languageButton.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
        accelerationButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        accelerationButton.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
        settingsButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        settingsButton.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
        fullscreenButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        fullscreenButton.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);

        playButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        playButton.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
        pauseButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        pauseButton.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);

        if (timeBar != null) {
            ColorStateList colorState = ColorStateList.valueOf(backgroundColor);
            ViewCompat.setBackgroundTintList(timeBar, colorState);
        }

        castingText.setTextColor(tintColor);
        castingText.setBackgroundColor(backgroundColor);

        // The loading spinner uses SRC_IN, so only its drawn pixels take the tint.
        loadingCast.getIndeterminateDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Builds the player for downloaded HLS content. It is called only from setupLocalPlayback.
     */
    private void initPlayer() {
        SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(context).setTrackSelector(new DefaultTrackSelector(context));
        player = playerBuilder.build();
        playerView.setPlayer(player);

        streamUrl = "file://" + streamUrl;
        Uri uri = Uri.parse(streamUrl);
        LocalHlsDataSourceFactory hlsDataSourceFactory = new LocalHlsDataSourceFactory();
        // The HLS source reads through the local factory directly. The wrapping factory kept in
        // dataSourceFactory is what applySubtitle later uses to load subtitle files.
        dataSourceFactory = new DefaultDataSourceFactory(context, this, hlsDataSourceFactory);
        mediaSource = new HlsMediaSource.Factory(hlsDataSourceFactory).createMediaSource(uri);

        player.addListener(this);
        // Playback starts as soon as preparation completes.
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }

    /**
     * Sets up offline playback. It decodes the artwork from disk, wires the fullscreen and speed
     * buttons, builds the player and lists the downloaded subtitle files.
     */
    private void setupLocalPlayback() {
        if (artworkPath != null && !artworkPath.isEmpty()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // decodeFile returns null when the file cannot be decoded, and the artwork is still
            // set from the result.
            Bitmap bitmap = BitmapFactory.decodeFile(artworkPath, options);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            playerView.setDefaultArtwork(drawable);
        }

        // Local mode toggles fullscreen without forcing an orientation, unlike the stream setup.
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!fullscreen) {
                    enterFullscreen();
                } else {
                    exitFullscreen();
                }
            }
        });

        accelerationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpeedMenu(v);
            }
        });

        // The player is built before the subtitles are listed; captions are applied later from the
        // caption menu.
        initPlayer();

        // Each downloaded file becomes a menu entry: the file name is the label and the full path
        // is the local path. The caption button appears only if at least one file exists.
        List<File> subtitleFileList = DownloadManager2.getInstance().getSubtitleFiles(assetId, videoId);
        if (subtitleFileList != null && subtitleFileList.size() > 0) {
            subtitles = new LinkedList<>();

            for (File subtitleFile : subtitleFileList) {
                Subtitle subtitle = new Subtitle();
                subtitle.name = subtitleFile.getName();
                subtitle.localPath = subtitleFile.toString();

                subtitles.add(subtitle);
            }

            captionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCaptionMenu(v);
                }
            });
            captionButton.setVisibility(View.VISIBLE);
        } else {
            captionButton.setVisibility(View.GONE);
        }
    }


    /**
     * Sets up network playback. It loads the artwork asynchronously, wires the buttons, adjusts
     * the controls for live or hidden-bar modes, requests subtitles for the video and then builds
     * the player with the "auto" format.
     */
    private void setupStreamPlayback() {

        if (artworkPath != null && !artworkPath.isEmpty()) {
            // Artwork arrives asynchronously, and only a Bitmap result is applied as the default
            // artwork.
            ImageTarget target = new ImageTarget() {
                @Override
                public void onResourceReady(Object obj, Transition transition) {
                    super.onResourceReady(obj, transition);
                    if (obj instanceof Bitmap) {
                        Bitmap bitmap = (Bitmap) obj;
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                        playerView.setDefaultArtwork(drawable);
                    }
                }
            };
            ImageLoader.load(context, artworkPath, target);
        }

        // The settings button for format switching appears only when the caller supplied at least
        // one format.
        if (formats != null && !formats.isEmpty()) {
            settingsButton.setVisibility(View.VISIBLE);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFormatMenu(v);

                }
            });
        }

        accelerationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpeedMenu(v);
            }
        });

        // Entering fullscreen also forces landscape. Leaving requests portrait and then
        // unspecified, so the screen returns to portrait and afterwards follows the sensor again.
        fullscreenButton.setOnClickListener((v) -> {
            if (!fullscreen) {
                enterFullscreen();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                exitFullscreen();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        });

        // While the fragment tagged multiepgfragment is visible, the fullscreen and speed buttons
        // are removed.
        boolean isShowingMultiEpg = getParentFragmentManager().findFragmentByTag("multiepgfragment") != null &&
                getParentFragmentManager().findFragmentByTag("multiepgfragment").isVisible();
        if (isShowingMultiEpg) {
            fullscreenButton.setVisibility(View.GONE);
            accelerationButton.setVisibility(View.GONE);
        }
        View watchedTime = rootView.findViewById(R.id.exo_position);
        timeBar = rootView.findViewById(R.id.exo_progress);
        View timeDurationText = rootView.findViewById(R.id.exo_duration);

        // Live streams drop the position, bar, duration and speed controls. A non-live stream with
        // the bar disabled only makes the bar invisible, keeping its space so revealTimeBar can
        // show it later. Both cases stretch the settings row to full width, aligned to the end.
        if (this.live || !this.showTimeBar)
        {
            if (this.live) {
                watchedTime.setVisibility(View.GONE);
                timeBar.setVisibility(View.GONE);
                timeDurationText.setVisibility(View.GONE);
                accelerationButton.setVisibility(View.GONE);
            }
            else {
                timeBar.setVisibility(View.INVISIBLE);
            }

            LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonsParams.gravity = Gravity.END;
            settingsButtonsLayout.setLayoutParams(buttonsParams);
        }

        // The language button opens the track dialog when there is more than one track or when the
        // stream is live.
        if (trackCount > 1 || this.live) {
            if (languageButton != null) {
                languageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAudioSettings(v);
                    }
                });
            }
            languageButton.setVisibility(View.VISIBLE);
        }

        // Empties any earlier list before the fresh request; until the response arrives the
        // caption button stays hidden.
        if (subtitles != null) {
            subtitles.clear();
        }

        if (videoId != null && !videoId.isEmpty()) {
            // The response arrives asynchronously. A successful, non-empty SubtitleList replaces
            // the list and reveals the caption button, and any other response leaves captions
            // hidden.
            HttpRequester.requestSubtitlesList(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        Object obj = response.body();
                        if (obj instanceof SubtitleList) {
                            SubtitleList subtitleList = (SubtitleList) obj;
                            if (subtitleList.subtitles != null && subtitleList.subtitles.size() > 0) {
                                subtitles = subtitleList.subtitles;
                                if (captionButton != null) {
                                    captionButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showCaptionMenu(v);
                                        }
                                    });
                                    captionButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }

                // A failed request leaves the caption button hidden and reports nothing.
                @Override
                public void onFailure(Call call, Throwable throwable) {

                }
            }, "videos", this.videoId);
        }

        // The first build always uses "auto", which matches the first entry of the format menu.
        configurePlayer("auto");
    }

    /**
     * Builds the HTTP data source and the media source for the given format. On the first call it
     * also builds the player; later calls from the format menu keep the same player and re-prepare
     * it with the new source.
     */
    private void configurePlayer(String format) {
        Log.d("EitvHlsPlayer", "configurePlayer: format: " + format);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
        // Requests carry the platform's default HTTP user agent.
        String userAgent = System.getProperty("http.agent");
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
        httpDataSourceFactory.setUserAgent(userAgent);
        // Connections and reads give up after 8000 ms. Redirects may switch between http and
        // https.
        httpDataSourceFactory.setConnectTimeoutMs(8000);
        httpDataSourceFactory.setReadTimeoutMs(8000);
        httpDataSourceFactory.setAllowCrossProtocolRedirects(true);

        // Forwards the session cookies to every media request, minus any segment containing
        // "columns=".
        String cookie = HttpRequester.getCookies();
        if (cookie != null && !cookie.isEmpty()) {
            String strippedCookie = stripColumnsCookie(HttpRequester.getCookies());
            httpDataSourceFactory.getDefaultRequestProperties().set("Cookie", strippedCookie);
        }

        dataSourceFactory = new DefaultDataSourceFactory(context, this, httpDataSourceFactory);
        // Recorded before any early return, so the format menu can compare against it even if the
        // DRM step fails.
        currentFormat = format;
        // Any occurrence of ".m3u8" in the address selects HLS; everything else is played as
        // progressive media.
        if (streamUrl.contains(".m3u8")) {
            Uri uri;
            if (rawUrl) {
                uri = Uri.parse(streamUrl);
            } else {
                // The format is appended with the right separator. For example, index.m3u8?t=1
                // becomes index.m3u8?t=1&format=auto, and index.m3u8 becomes
                // index.m3u8?format=auto.
                if (streamUrl.contains("?")) {
                    uri = Uri.parse(streamUrl + "&format=" + format);
                } else {
                    uri = Uri.parse(streamUrl + "?format=" + format);
                }
            }

            MediaItem.Builder builder = new MediaItem.Builder();
            Log.d("EitvHlsPlayer", "configurePlayer: URI: " + uri.toString());
            HlsMediaSource.Factory mediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
            // With DRM on, the computed uri is not used. The DRM library supplies the server, an
            // init URL is built for channelId, the library resolves the top-level playlist URL,
            // and its extractor decodes the segments.
            if (panaccessDrmEnabled) {
                try {
                    String initUrl = PanaccessDrm.getInst().getResponsibleServer() +
                            "/index.php?requestMode=m3u8&streamId=" + channelId;
                    String streamUri = PanaccessDrm.getInst().getTopLevelStreamM3u8Url(initUrl);
                    Log.i("TAG", "configurePlayer: url: " + streamUri);
                    mediaSourceFactory.setExtractorFactory(new PanHlsExtractorFactory());
                    builder.setUri(streamUri);
                } catch (DrmException e) {
                    Log.d("DRM Exception", "Exception: " + e);
                    if (playbackListener != null) {
                        playbackListener.onError(e.getMessage());
                    }
                    return;
                }
            } else {
                // Without DRM, segments are parsed by the stock HLS extractor factory.
                mediaSourceFactory.setExtractorFactory(new DefaultHlsExtractorFactory());
                builder.setUri(uri);
            }
            mediaSource = mediaSourceFactory.createMediaSource(builder.build());
        } else {
            Uri uri = Uri.parse(streamUrl);
            Log.d("EitvHlsPlayer", "configurePlayer: URI: " + uri.toString());
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }

        // The handler is created on the calling thread, so media source events are delivered on
        // that thread's looper.
        mediaSource.addEventListener(new Handler(), this);

        // The player is created only once. The track selector built here is kept in a field for
        // the audio track dialog.
        if (player == null) {
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
            DefaultTrackSelector.Parameters parameters = new DefaultTrackSelector.ParametersBuilder(context).build();
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
            // The allocator hands out 512-byte segments and trims its retained memory to that
            // size.
            DefaultAllocator allocator = new DefaultAllocator(true, 512);
            allocator.setTargetBufferSize(512);
            DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
            builder.setAllocator(allocator);
            trackSelector.setParameters(parameters);
            // Math.max(50000, 16666) evaluates to 50000, so the buffer holds 50 seconds at minimum
            // and maximum. Playback starts after 2.5 seconds are buffered, and resumes after 5
            // seconds following a rebuffer.
            builder.setBufferDurationsMs(50000, Math.max(50000, 16666),
                    2500, 5000);
            builder.setTargetBufferBytes(512);
            // Prioritizing time lets the duration thresholds, not the small byte target, decide
            // how much is buffered.
            builder.setPrioritizeTimeOverSizeThresholds(true);
            DefaultLoadControl loadControl = builder.build();
            SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(context, renderersFactory);
            playerBuilder.setTrackSelector(trackSelector);
            playerBuilder.setBandwidthMeter(bandwidthMeter);
            playerBuilder.setLoadControl(loadControl);
            player = playerBuilder.build();
            player.addListener(this);
            player.prepare(mediaSource);

            playerView.setPlayer(player);
        }

        // Focus goes to the player view so key events reach the controls, and the controller
        // starts hidden.
        playerView.requestFocus();
        playerView.hideController();

        // For live streams the controller is shown briefly. restartControllerTimeout already
        // schedules a hide; the next call cancels that timer and starts a fresh one, so one 5
        // second hide remains.
        if (this.live) {
            restartControllerTimeout();
            scheduleHideControls();
        }

        // With instance colors, subtitles use the instance font and background colors, and styling
        // embedded in the subtitle track is ignored.
        if (getInstance() != null && AppConfig.useInstanceColors()) {
            int tintColor = Color.parseColor(getInstance().instanceInfo.color_primary_font);
            int backgroundColor = Color.parseColor(getInstance().instanceInfo.color_primary_bg);
            CaptionStyleCompat style = new CaptionStyleCompat(tintColor, backgroundColor, 0, CaptionStyleCompat.EDGE_TYPE_NONE,
                    0, null);
            SubtitleView subtitleView = playerView.getSubtitleView();
            subtitleView.setApplyEmbeddedStyles(false);
            subtitleView.setStyle(style);
        }

        // A selected subtitle is merged into the source by applySubtitle. Otherwise the plain
        // source is prepared with resetPosition and resetState false, so a format switch continues
        // from the same position.
        if (selectedSubtitleName != null && !selectedSubtitleName.isEmpty()) {
            applySubtitle();
        } else {
            player.prepare(prepareMediaSource(mediaSource), false, false);
        }

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.CONTENT_TYPE_MOVIE).build();
        // Passing true lets the player manage audio focus itself for media playback.
        player.setAudioAttributes(audioAttributes, true);
        player.setPlayWhenReady(true);

        // Re-applies the window's immersive or normal flags after the player is ready to show.
        scheduleSystemUiUpdate();
    }

    /**
     * Returns the source unchanged. Every re-prepare after casting or end of stream goes through
     * this method.
     */
    private MediaSource prepareMediaSource(MediaSource mediaSource) {
        return mediaSource;
    }

    /**
     * Applies system UI flags 300 ms later on the calling thread's looper. In fullscreen both the
     * activity and the dialog hide the bars, sticky immersive on KitKat and later. Otherwise the
     * activity gets its saved flags back and the dialog is set visible.
     */
    private void scheduleSystemUiUpdate() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After onDestroyView the decor view is null, so a callback still pending does
                // nothing.
                if (windowDecorView == null) {
                    return;
                }
                try {
                    if (fullscreen) {
                        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                        }

                        windowDecorView.setSystemUiVisibility(flags);

                        if (fullscreenDialog != null && dialogDecorView != null) {
                            dialogDecorView.setSystemUiVisibility(flags);
                        }
                    } else {
                        windowDecorView.setSystemUiVisibility(originalSystemUiVisibility);
                        if (fullscreenDialog != null && dialogDecorView != null) {
                            dialogDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);
    }

    /**
     * Returns 0 when no player exists yet or after release.
     */
    @Override
    public long getCurrentTime() {
        long currentTime = 0;
        if (player != null) {
            currentTime = player.getCurrentPosition();
        }

        return currentTime;
    }

    public void setArtworkPath(String artworkPath) {
        this.artworkPath = artworkPath;
    }

    public void setKeepPlayingInBackground(boolean keepPlayingInBackground) {
        this.keepPlayingInBackground = keepPlayingInBackground;
    }

    /**
     * Stored even before the widget is bound; onCreateView applies it then.
     */
    public void setCurrentEpgIndex(int currentEpgIndex) {
        this.currentEpgIndex = currentEpgIndex;
        if(epgNavigationWidget != null) {
            epgNavigationWidget.setCurrentIndex(currentEpgIndex);
        }
    }

    public void setEpgGuide(Guide epgGuide) {
        this.epgGuide = epgGuide;
    }

    public void setEpgNavigationListener(EpgNavigationListener epgNavigationListener) {
        this.epgNavigationListener = epgNavigationListener;
    }

    /**
     * The playback listener is assigned only here, so listener callbacks are not delivered before
     * this call. The cloud client connects only when a non-empty token is given.
     */
    public void connectCast(PlaybackListener listener, String cloudToken, User user) {
        this.playbackListener = listener;
        if (cloudToken != null && !cloudToken.isEmpty()) {
            CloudControlClient.getInstance().connect(cloudToken, this, user);
        }
    }

    /**
     * Returns 0 when there is no player; otherwise it returns the player's own duration value.
     */
    @Override
    public long getDuration() {
        long duration = 0;
        if (this.player != null) {
            duration = this.player.getDuration();
        }

        return duration;
    }

    /**
     * Finds the selected subtitle, derives a cue language from its name, and re-prepares the
     * player with the subtitle merged in. When nothing matches, or captions are disabled, it
     * re-prepares the plain source.
     */
    private void applySubtitle() {
        String subtitleUrl = null;
        String subtitleLanguage = null;
        for (Subtitle subtitle : subtitles) {
            // Matches by name, and only when a video id is set. If several entries share a name,
            // the last match wins.
            if (videoId != null && !videoId.isEmpty() && subtitle.name.equals(selectedSubtitleName)) {
                // Local mode plays the downloaded file path; stream mode uses the server URL from
                // the list.
                if (localMode) {
                    subtitleUrl = subtitle.localPath;
                } else {
                    subtitleUrl = subtitle.url;
                    HttpRequester.getDefaultVideoSubtitleUrl(videoId, subtitle.id);
                }
                selectedSubtitleName = subtitle.name;
                subtitleLanguage = subtitle.id;
            }
        }

        if (subtitleUrl != null && !subtitleUrl.isEmpty()) {
            Uri uri = Uri.parse(subtitleUrl);
            String cueLanguage = "";
            // The language comes from the subtitle name, and later checks override earlier ones.
            // For example, "English" gives en-US, "Português" contains "portu" and gives pt-BR,
            // and "de" gives de-AT. Unmatched names keep an empty language.
            if (selectedSubtitleName.toLowerCase(Locale.ROOT).equals("en") || selectedSubtitleName.toLowerCase(Locale.ROOT).contains("english") || selectedSubtitleName.toLowerCase(Locale.ROOT).contains("ingl")) {
                cueLanguage = "en-US";
            }

            if (selectedSubtitleName.toLowerCase(Locale.ROOT).equals("pt-br") || selectedSubtitleName.toLowerCase(Locale.ROOT).equals("pt") || selectedSubtitleName.toLowerCase(Locale.ROOT).contains("portu")) {
                cueLanguage = "pt-BR";
            }

            if (selectedSubtitleName.toLowerCase(Locale.ROOT).equals("de") || selectedSubtitleName.toLowerCase(Locale.ROOT).contains("german") || selectedSubtitleName.toLowerCase(Locale.ROOT).contains("deutsch") || selectedSubtitleName.toLowerCase(Locale.ROOT).contains("alem")) {
                cueLanguage = "de-AT";
            }

            if (selectedSubtitleName.toLowerCase(Locale.ROOT).equals("es") || selectedSubtitleName.toLowerCase(Locale.ROOT).contains("spanish") || selectedSubtitleName.toLowerCase(Locale.ROOT).contains("espanhol")) {
                cueLanguage = "es-419";
            }

            // Subtitles are always read as WebVTT and marked as the default text track, with the
            // subtitle id as the format id.
            Format subtitle = Format.createTextSampleFormat(subtitleLanguage, MimeTypes.TEXT_VTT, C.SELECTION_FLAG_DEFAULT, cueLanguage);
            // The subtitle file is loaded through dataSourceFactory. In stream mode that means it
            // uses the same cookies, user agent and timeouts as the video.
            SingleSampleMediaSource subtitleSource = new SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(uri, subtitle, 0L);
            MergingMediaSource mediaSourceWithText = new MergingMediaSource(mediaSource, subtitleSource);

            // resetPosition false keeps the current playback position when captions are switched.
            player.setMediaSource(mediaSourceWithText, false);
            player.prepare();
        } else {
            player.setMediaSource(mediaSource, false);
            player.prepare();
        }

        // This white-on-black drop-shadow style is applied on every call and replaces any
        // instance-colored style set in configurePlayer.
        CaptionStyleCompat subtitleStyle = new CaptionStyleCompat(Color.WHITE, Color.BLACK, 0, CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW, 0, null);
        playerView.getSubtitleView().setStyle(subtitleStyle);
    }

    /**
     * Removes the cookie segments that contain "columns=". For example, "a=1;columns=3;b=2"
     * becomes "a=1;b=2". Spaces after separators are kept as they were.
     */
    private String stripColumnsCookie(String cookie) {
        ArrayList<String> cookies = new ArrayList<>(Arrays.asList(cookie.split(";")));
        Iterator<String> iter = cookies.iterator();

        while(iter.hasNext()) {
            String next = iter.next();
            if(next.contains("columns=")) {
                iter.remove();
            }
        }
        return String.join(";", cookies);
    }

    /**
     * A finish command from the cloud client is reported to the listener as completed playback.
     */
    @Override
    public void onFinishCommand() {
        if (playbackListener != null) {
            playbackListener.onCompleted();
        }
    }

    /**
     * For non-live content with resume enabled, seeks to the stored resume point only if it lies
     * past what was already watched. For example, 90 seconds against 30000 ms watched seeks to
     * 90000. Live streams jump to position 0, and playback always restarts.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            if (!live && resumeFromLast) {
                if (resumeSeconds * 1000 > watchedMillis) {
                    watchedMillis = resumeSeconds * 1000;
                    seek(watchedMillis);
                }
            }
            else if (live) {
                player.seekTo(0);
            }
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(player != null) {
            // Unless background playback was requested, leaving the screen pauses without
            // releasing the player.
            if(!this.keepPlayingInBackground) {
                player.setPlayWhenReady(false);
            }
        }
    }

    /**
     * Tears down in order: timers first, then the watermark, the player, the lists, the dialog and
     * finally the view references. The fields are cleared so nothing keeps the activity reachable.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling timers before the player is released keeps their callbacks from touching it
        // afterwards.
        if (hideControlsTimer != null) {
            hideControlsTimer.cancel();
            hideControlsTimer = null;
        }

        stopProgressTimer();

        if(watermarkController != null) {
            watermarkController.stop();
        }

        if (player != null) {
            player.setPlayWhenReady(false);
            player.removeVideoListener(null);
            player.removeTextOutput(null);
            player.removeMetadataOutput(null);
            player.release();
            player = null;
        }
        // setFormats stores the caller's list itself, so this clears that same list object.
        if (formats != null) {
            formats.clear();
            formats = null;
        }

        if (subtitles != null) {
            subtitles.clear();
            subtitles = null;
        }

        // Dismissing the dialog here also removes any fullscreen content still attached to it.
        if (fullscreenDialog != null) {
            fullscreenDialog.dismiss();
            fullscreenDialog = null;
        }

        releaseViews(playerContainer);



        activity = null;
        context = null;
        dataSourceFactory = null;

        mediaSource = null;
        artworkPath = null;
        videoId = null;
        streamUrl = null;

        playbackListener = null;

        currentFormat= null;
        playbackSpeed = null;

        windowDecorView = null;
        playerContainer = null;
        castingText = null;
        castMiniController = null;
        playerView = null;
        settingsButtonsLayout = null;
        mainButtonsLayout = null;
        buttonsLayout = null;
        playButton = null;
        pauseButton = null;
        loadingCast = null;
        settingsButton = null;
        accelerationButton = null;
        fullscreenButton = null;
        timeBar = null;
        dialogDecorView = null;
        captionButton = null;
        languageButton = null;
        rootView = null;
    }

    @Override
    public void seek(long positionMs) {
        if (player != null) {
            player.seekTo(positionMs);
        }
    }

    /**
     * Creates the fullscreen dialog. Its back handler leaves fullscreen, resets the orientation to
     * portrait and then to unspecified, and finally runs the default back handling, which closes
     * the dialog.
     */
    private void createFullscreenDialog() {
        fullscreenDialog = new AppCompatDialog(activity, R.style.AppTheme_EitvPlayer) {
            @Override
            public void onBackPressed() {
                if (fullscreen || fullscreenDialog.isShowing()) {
                    exitFullscreen();
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                super.onBackPressed();
            }
        };
        // The decor view is captured once so system UI flags can be applied to the dialog later.
        Window dialogWindow = fullscreenDialog.getWindow();
        if (dialogWindow != null) {
            dialogDecorView = dialogWindow.getDecorView();
        }
    }

    /**
     * Lists the disabled option first and then each subtitle. The current choice is highlighted in
     * the instance color when instance colors are enabled.
     */
    private void showCaptionMenu(View v) {
        PopupMenu popup = new PopupMenu(activity, v);
        popup.getMenu().add(activity.getResources().getString(R.string.cc_disabled));
        int pos = 0;
        for (int i = 0; i < subtitles.size(); i++) {
            Subtitle subtitle = subtitles.get(i);
            popup.getMenu().add(subtitle.name);
            if (subtitle.name.equals(selectedSubtitleName)) {
                // The offset of one accounts for the disabled entry. For example, with subtitles
                // en and pt and pt selected, pos is 2; with nothing selected it stays 0.
                pos = i + 1;
            }
        }

        MenuItem item = popup.getMenu().getItem(pos);
        if(getInstance() != null && AppConfig.useInstanceColors()) {
            int color = Color.parseColor(getInstance().instanceInfo.color_primary_bg);
            SpannableString s = new SpannableString(item.getTitle());
            s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
            item.setTitle(s);
        } else{
            item.setTitle(item.getTitle());
        }


        if (menuItemListener == null) {
            menuItemListener = new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Items are matched by their visible title. Choosing the current entry does
                    // nothing, and choosing the disabled label stores an empty name, which
                    // applySubtitle treats as no captions.
                    String subtitleName = menuItem.getTitle().toString();
                    if (selectedSubtitleName == null || !selectedSubtitleName.equals(subtitleName)) {
                        if (subtitleName.equals(activity.getResources().getString(R.string.cc_disabled))) {
                            selectedSubtitleName = "";
                        } else {
                            for (Subtitle subtitle : subtitles) {
                                if (subtitle.name.equals(subtitleName)) {
                                    selectedSubtitleName = subtitle.name;
                                    break;
                                }
                            }
                        }
                        applySubtitle();
                    }
                    return true;
                }
            };
        }

        popup.setOnMenuItemClickListener(menuItemListener);
        // Re-applies the system UI flags 300 ms after the popup closes.
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                scheduleSystemUiUpdate();
            }
        });
        popup.show();
    }

    /**
     * Prevents a second track dialog from opening while one is showing. The dialog's dismiss
     * callback clears it.
     */
    private boolean menuOpen;

    /**
     * Opens the track dialog only when TrackSelectionDialog.hasSelectableTracks accepts the
     * selector kept from configurePlayer, and only when no dialog is open.
     */
    private void showAudioSettings(View v) {
        if (!menuOpen && TrackSelectionDialog.hasSelectableTracks(trackSelector)) {
            menuOpen = true;
            TrackSelectionDialog dialog = TrackSelectionDialog.create(trackSelector, di -> {
                menuOpen = false;
            });
            dialog.show(getChildFragmentManager(),
                    null);
            dialog.setInstanceConfig(getInstance());
        }
    }

    /**
     * Lists "auto" followed by the supplied formats, highlights the current one and rebuilds the
     * player source when a different format is chosen.
     */
    private void showFormatMenu(View v) {
        PopupMenu popup = new PopupMenu(activity, v);
        popup.getMenu().add("auto");
        int pos = 0;

        for (int i = 0; i < formats.size(); i++) {
            String format = formats.get(i);
            popup.getMenu().add(format);
            // For example, with formats 480p and 720p and the current format 720p, pos is 2. For
            // "auto" nothing matches and pos stays 0, which highlights the "auto" entry.
            if (format.equals(currentFormat)) {
                pos = i + 1;
            }
        }
        // The highlight uses the accent color unless instance colors are configured.
        int color = getResources().getColor(R.color.colorAccent);
        if(getInstance() != null && AppConfig.useInstanceColors()) {
            color = Color.parseColor(getInstance().instanceInfo.color_primary_bg);
        }

        MenuItem item = popup.getMenu().getItem(pos);
        SpannableString s = new SpannableString(item.getTitle());
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
        item.setTitle(s);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                String format = menuItem.getTitle().toString();
                // currentFormat is set by configurePlayer before any early return, so it is
                // non-null whenever this menu can be opened.
                if (!currentFormat.equals(format)) {
                    configurePlayer(format);
                }
                return true;
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                scheduleSystemUiUpdate();
            }
        });
        popup.show();
    }

    /**
     * Lists speeds from 0.25 to 2, highlights the current one and applies a new speed to the
     * player when a different entry is picked.
     */
    private void showSpeedMenu(View speedBtn) {
        PopupMenu popup = new PopupMenu(activity, speedBtn);

        int pos = 0;
        if (playbackSpeeds == null) {
            playbackSpeeds = new LinkedList<>();
            playbackSpeeds.add("0.25");
            playbackSpeeds.add("0.5");
            playbackSpeeds.add("0.75");
            // index: 3
            playbackSpeeds.add(getResources().getString(R.string.media_acceleration_default));
            playbackSpeeds.add("1.25");
            playbackSpeeds.add("1.5");
            playbackSpeeds.add("1.75");
            playbackSpeeds.add("2");
        }

        for (int i = 0; i < playbackSpeeds.size(); i++) {
            String format = playbackSpeeds.get(i);
            popup.getMenu().add(format);

            // On the first open the speed is still null. The first iteration sets it to the
            // default label and points pos at index 3; later iterations then match that label at
            // index 3. On a later open with 1.5 selected, pos becomes 5.
            if (playbackSpeed == null) {
                // set default to 1x
                playbackSpeed = getResources().getString(R.string.media_acceleration_default);
                pos = 3;
            } else if (format.equals(playbackSpeed)) {
                pos = i;
            }
        }

        int color = getResources().getColor(R.color.colorAccent);
        if (getInstance() != null && AppConfig.useInstanceColors()) {
            color = Color.parseColor(getInstance().instanceInfo.color_primary_bg);
        }

        MenuItem item = popup.getMenu().getItem(pos);
        SpannableString s = new SpannableString(item.getTitle());
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
        item.setTitle(s);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                String ps = menuItem.getTitle().toString();
                // The default label maps to a speed of 1.0. Any other title is parsed as a number,
                // so "0.75" becomes 0.75.
                if (playbackSpeed != null && !playbackSpeed.equals(ps)) {
                    playbackSpeed = ps;
                    float speedFloat = 1.0f;
                    if (!ps.equals(getResources().getString(R.string.media_acceleration_default))) {
                        speedFloat = Float.parseFloat(playbackSpeed);
                    }
                    PlaybackParameters playbackParameters = new PlaybackParameters(speedFloat);
                    if (player != null) {
                        player.setPlaybackParameters(playbackParameters);
                    }
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * A close command from the cloud client is passed on as a close request.
     */
    @Override
    public void onCloseCommand() {
        if (playbackListener != null) {
            playbackListener.onCloseRequested();
        }
    }

    @Override
    public boolean isLive() {
        return this.live;
    }

    /**
     * When casting starts, local controls and video are hidden, the casting text names the device,
     * local playback pauses and progress reporting stops. When it ends, the views return and the
     * source is re-prepared at the same position. Any exception, such as views already released,
     * is only printed.
     */
    @Override
    public void onCastStateChanged(boolean isCasting, String deviceName) {
        try {
            if (isCasting) {
                mainButtonsLayout.setVisibility(View.GONE);
                playerView.setVisibility(View.GONE);

                castingText.setVisibility(View.VISIBLE);
                castingText.setText(String.format("%s: %s", getString(R.string.broadcasting_to), deviceName));
                castMiniController.setVisibility(View.VISIBLE);
                refreshController();

                pause();
                stopProgressTimer();
            } else {
                mainButtonsLayout.setVisibility(View.VISIBLE);
                playerView.setVisibility(View.VISIBLE);
                player.prepare(prepareMediaSource(mediaSource), false, false);

                castingText.setVisibility(View.GONE);
                castMiniController.setVisibility(View.GONE);

                loadingCast.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the cast spinner, then hides the controller.
     */
    @Override
    public void setCastLoading(boolean loading) {
        if (loadingCast != null) {
            loadingCast.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        refreshController();
    }

    /**
     * Turning fullscreen off goes through the dialog's back handler, so the orientation is also
     * reset.
     */
    @Override
    public void setFullscreen(boolean fullscreenOn) {
        if (fullscreenOn) {
            if (fullscreenDialog != null) {
                enterFullscreen();
            }
        } else {
            if (fullscreenDialog != null) {
                fullscreenDialog.onBackPressed();
            }
        }
    }

    /**
     * A stop command from the cloud client stops the player, then tells the listener.
     */
    @Override
    public void onStopCommand() {
        stop();
        if (playbackListener != null) {
            playbackListener.onStopped();
        }
    }

    /**
     * Undoes the INVISIBLE state given to the bar when showTimeBar is false.
     */
    @Override
    public void revealTimeBar() {
        if (timeBar != null) {
            timeBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For non-live content, reports progress every 1000 ms, starting immediately. Any earlier
     * timer is replaced first. Ticks run on a timer thread and hop to the UI thread before reading
     * the player.
     */
    private void startProgressTimer() {
        if (!this.live) {
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }

            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (castController == null || !castController.isActive()) {
                                    final long currentTime = getCurrentTime();
                                    // Only forward movement is reported, so after seeking back
                                    // nothing is sent until the old furthest point is passed. For
                                    // example, 45000 ms watched of 180000 gives 25 percent.
                                    if (currentTime > watchedMillis) {
                                        watchedMillis = currentTime;
                                        int progress = (int) (watchedMillis * 100 / getDuration());
                                        Log.d("EitvHlsPlayer", "watched percentage: " + progress + "%");
                                        if (playbackListener != null) {
                                            playbackListener.onProgress(player.getCurrentPosition(), progress);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * Shows the controller; for live streams it also schedules the automatic hide.
     */
    private void restartControllerTimeout() {
        if (playerView != null) {
            playerView.showController();
            if (this.live) {
                scheduleHideControls();
            }
        }
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Replaces any pending hide with a single hide 5000 ms later, run on the UI thread if the
     * activity is still attached.
     */
    private void scheduleHideControls() {
        if (hideControlsTimer != null) {
            hideControlsTimer.cancel();
            hideControlsTimer = null;
        }
        hideControlsTimer = new Timer();
        hideControlsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            refreshController();
                        }
                    });
                }
            }
        }, 5000);
    }

    /**
     * Hides the controller. It is used by the hide timer, by cast changes and at the end of a
     * stream.
     */
    private void refreshController() {
        if (playerView != null) {
            playerView.hideController();
        }
    }

    /**
     * Pausing keeps the buffered media and position; stop() below halts loading as well.
     */
    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d("EitvHlsPlayer", "onLoadingChanged: isLoading: " + isLoading);
    }

    /**
     * Forwards each completed seek to the listener.
     */
    @Override
    public void onSeekProcessed() {
        Log.d("EitvHlsPlayer", "onSeekProcessed");
        if (playbackListener != null) {
            playbackListener.onSeekProcessed();
        }
    }

    /**
     * Handles two states. At the end of a stream, it reports completion and final progress and
     * resets to a paused start. In the ready state, it either switches to the cast UI or reports
     * playing or paused and starts or stops the watermark and the progress timer.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d("EitvHlsPlayer", "playbackState: " + playbackState);

        if (playbackState == Player.STATE_ENDED) {
            if (playWhenReady) {
                if (playbackListener != null) {
                    playbackListener.onCompleted();
                }

                // The final report adds one second and caps at 100. For example, 178500 ms watched
                // of 180000 gives 179500 * 100 / 180000 = 99, and 180000 watched gives 100.
                watchedMillis += 1000;
                int progress = (int) (watchedMillis * 100 / getDuration());
                if (progress > 100) {
                    progress = 100;
                }
                Log.d("EitvHlsPlayer", "watched percentage: " + progress + "%");
                if (playbackListener != null) {
                    playbackListener.onProgress(player.getCurrentPosition(), progress);
                }

                // Rewinds and re-prepares paused, so the content can be replayed from the start
                // with progress counted from zero.
                watchedMillis = 0;
                player.seekTo(0);
                player.stop();
                player.prepare(prepareMediaSource(mediaSource), false, false);
                player.setPlayWhenReady(false);

                if (watermarkController != null) {
                    watermarkController.stop();
                }

                refreshController();
            }
        }

        CastManager controller = CastManager.getInstance();
        if (playbackState == Player.STATE_READY) {
            // While a cast session exists, every ready state switches to the cast UI instead of
            // playing locally.
            if (controller.isCasting()) {
                onCastStateChanged(true, controller.getDeviceName());
            } else {
                if (playWhenReady) {
                    // Brings back a view that onPlayerError may have hidden.
                    playerView.setVisibility(View.VISIBLE);

                    // The watermark starts on play unless a cast controller is active.
                    if(watermarkController != null) {
                        if (castController != null) {
                            if (!castController.isActive()) {
                                watermarkController.start();
                            }
                        } else {
                            watermarkController.start();
                        }
                    }

                    if (playbackListener != null) {
                        playbackListener.onPlaying();
                    }

                    // Local playback reports no progress, so the timer is driven only for streams.
                    if (this.localMode == false) {
                        startProgressTimer();
                    }
                } else {
                    if(watermarkController != null) {
                        watermarkController.stop();
                    }

                    if (playbackListener != null) {
                        playbackListener.onPaused();
                    }

                    if (this.localMode == false) {
                        stopProgressTimer();
                    }
                }
            }
        }
    }

    /**
     * Reports the error message to the listener, falling back to the message of the cause, hides
     * the video and retries while retries remain.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d("EitvHlsPlayer", "onPlayerError: " + error.getMessage());
        error.printStackTrace();

        if (playbackListener != null) {
            String errorMsg = error.getMessage();
            if (errorMsg == null) {
                if (error.getCause() != null) {
                    errorMsg = error.getCause().getMessage();
                }
            }
            playbackListener.onError(errorMsg);
        }

        playerView.setVisibility(View.GONE);

        // Each retry uses one of the remaining attempts; once none are left, errors are only
        // reported.
        if (player != null && errorRetries > 0) {
            player.retry();
            errorRetries -= 1;
        }
    }

    /**
     * Read during view creation, so it has to be set before the fragment's view is built.
     */
    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setFormats(List<String> formats) {
        this.formats = formats;
    }

    public void setRawUrl(boolean rawUrl) {
        this.rawUrl = rawUrl;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setPanaccessDrmEnabled(boolean panaccessDrmEnabled) {
        this.panaccessDrmEnabled = panaccessDrmEnabled;
    }

    /**
     * Stored in seconds; onResume converts the value to milliseconds.
     */
    public void setResumeSeconds(int resumeSeconds) {
        this.resumeSeconds = resumeSeconds;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    public void setLocalMode(boolean localMode) {
        this.localMode = localMode;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setResumeFromLast(boolean resumeFromLast) {
        this.resumeFromLast = resumeFromLast;
    }

    public void setSpherical(boolean spherical) {
        this.spherical = spherical;
    }

    public void setShowTimeBar(boolean showTimeBar) {
        this.showTimeBar = showTimeBar;
    }

    public String getLogTag() {
        return EitvHlsPlayerFragment.class.getName();
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.d("EitvHlsPlayer", "onPlaybackParametersChanged");
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.d("EitvHlsPlayer", "onPositionDiscontinuity: "  + reason);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.d("EitvHlsPlayer", "onShuffleModeEnabledChanged: " + shuffleModeEnabled);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.d("EitvHlsPlayer", "onRepeatModeChanged: " + repeatMode);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Log.d("EitvHlsPlayer", "onTracksChanged");
    }

    /**
     * Mirrors the orientation into the fullscreen flag without moving the layout. It shows the EPG
     * widget, gives the dialog the caller's system UI flags and re-measures the watermark after
     * the next layout.
     */
    @Override
    public void onOrientationChanged(int orientation, int systemUiVisibility) {
        fullscreen = orientation == Configuration.ORIENTATION_LANDSCAPE;

        if(epgNavigationWidget != null) {
            epgNavigationWidget.setVisibility(View.VISIBLE);
        }

        if(fullscreenDialog != null) {
            if (dialogDecorView != null) {
                dialogDecorView.setSystemUiVisibility(systemUiVisibility);
            }
        }

        if(watermarkController != null && playerView != null) {
            playerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    watermarkController.updateBounds(playerView);
                    playerView.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Navigation, timeline and dismissal callbacks are received but ignored.
     */
    @Override
    public void onItemFocused(int index) {}
    @Override
    public void onNext() {}
    @Override
    public void onPrevious() {}
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {}
    @Override
    public void onDismissed() {}
    @Override
    public void onItemSelected(int index) {}

    /**
     * Transfer callbacks from the data source factories are received but ignored.
     */
    @Override
    public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {

    }

    /**
     * Generic cloud commands are ignored. Only the stop, close and finish commands have handlers.
     */
    @Override
    public void onCommand(CloudCommand command) {
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
    }

    @Override
    public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {

    }

    @Override
    public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {

    }

}
