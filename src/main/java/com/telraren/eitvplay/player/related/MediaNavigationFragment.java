/*
 * Shows the previous and next items of a playlist around the current media, each with a thumbnail
 * and name, and asks the player controller to move when one is tapped. The current position is
 * found by matching the current media's id. The previews are redrawn when the media, the watched
 * percent or the playlist contents change. A tap sets a navigating flag that drops further taps
 * until the media info listener reports the new media. The playlist must be set before the view is
 * created or the media is set, because redrawing reads its list.
 */
package com.telraren.eitvplay.player.related;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.image.ImageLoader;
import com.telraren.eitvplay.player.core.MediaInfoListener;
import com.telraren.eitvplay.player.ui.PlayerController;
import com.telraren.eitvplay.media.list.BaseFragment;
import com.telraren.eitvplay.player.playback.MediaController;
import com.telraren.eitvplay.utils.InstanceStyler;

public class MediaNavigationFragment extends BaseFragment implements PlaylistListener, MediaInfoListener, MediaController {

    private Playlist playlist;
    private GeneralMediaInfo currentMedia;
    private PlayerController playerController;
    /**
     * Index in playlist.media of the current media; it stays unchanged when the id is not found
     * and drops to 0 when the search throws.
     */
    private int currentIndex;
    /**
     * True from a tap until onMediaInfoCreated or refresh, so repeated taps start only one move.
     */
    private boolean isNavigating;
    private RelativeLayout previousLayout;
    private AppCompatTextView previousLabel;
    private AppCompatImageView previousThumb;
    private AppCompatTextView previousName;
    private RelativeLayout nextLayout;
    private AppCompatTextView nextLabel;
    private AppCompatImageView nextThumb;
    private AppCompatTextView nextName;

    private void applyColorTheme(Instance instance) {
        if (instance != null && InstanceStyler.isCustomThemeEnabled()) {
            // Colors come from the application's instance info, not from the instance passed in,
            // which is only checked for null; Color.parseColor throws on a string it cannot read.
            int backgroundColor = Color.parseColor(EitvApplication.instanceInfo.color_body_bg);
            int textColor = Color.parseColor(EitvApplication.instanceInfo.color_body_font);

            rootView.setBackgroundColor(backgroundColor);

            previousLabel.setTextColor(textColor);
            previousName.setTextColor(textColor);

            nextLabel.setTextColor(textColor);
            nextName.setTextColor(textColor);
        }
    }

    private void refreshPreviews() {
        // Does nothing before onCreateView has found the views.
        if (previousThumb != null && nextThumb != null) {
            // Example: with three items and currentIndex 2, the previous box shows item 1 and the
            // next box is hidden. INVISIBLE keeps the box's space, unlike the GONE set at
            // creation.
            if (currentIndex > 0) {
                GeneralMediaInfo previousMedia = playlist.media.get(currentIndex - 1);

                ImageLoader.load(this, previousMedia.thumb_url, previousThumb);
                previousName.setText(previousMedia.name);

                previousLayout.setVisibility(View.VISIBLE);
            } else {
                previousLayout.setVisibility(View.INVISIBLE);
            }

            if (currentIndex < playlist.media.size() - 1) {
                GeneralMediaInfo nextMedia = playlist.media.get(currentIndex + 1);

                ImageLoader.load(this, nextMedia.thumb_url, nextThumb);
                // Alpha is reset to full first because the same view is reused, then dimmed to 100
                // of 255 when the next item is blocked.
                nextThumb.setImageAlpha(255);

                if(nextMedia.playlist_blocked) {
                    nextThumb.setImageAlpha(100);
                }

                nextName.setText(nextMedia.name);

                nextLayout.setVisibility(View.VISIBLE);
            } else {
                nextLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void requestNextMedia() {
        if (playerController != null) {
            // In a forced playlist with the next item blocked, only archive media still move on.
            // For other types the tap is dropped and the flag stays clear, so a later tap is taken
            // again.
            if (playlist.playlistInfo.force_list && playlist.isNextMediaBlocked(currentMedia.id, currentMedia.collection)) {

                if(!currentMedia.type.equals("archive")){
                    Log.d("viewsStatistic","getNextMedia");
                } else {
                    isNavigating = true;
                    playerController.playNext(null);
                }

            } else {
                isNavigating = true;
                playerController.playNext(null);
            }
        } else {
            isNavigating = false;
        }
    }

    private void findCurrentIndex() {
        try {
            for (int i = 0; i < playlist.media.size(); i++) {
                GeneralMediaInfo media = playlist.media.get(i);
                // The first match by id wins; items with null or empty ids are skipped.
                if (media != null && media.id != null && !media.id.isEmpty() && media.id.equals(currentMedia.id)) {
                    currentIndex = i;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as from a null playlist or current media, falls back to the
            // first item.
            currentIndex = 0;
        }
    }


    public void requestPreviousMedia() {
        if (playerController != null) {
            // Unlike the next button, the previous button has no blocked check.
            isNavigating = true;
            playerController.playPrevious(null);
        } else {
            isNavigating = false;
        }
    }

    public void onIndexChanged(int index) {
        // The index argument is not used; the previews are drawn from currentIndex.
        refreshPreviews();
    }

    public void setCurrentMedia(GeneralMediaInfo currentMedia) {
        this.currentMedia = currentMedia;
        // The index must be found before the previews are drawn, since they read it.
        findCurrentIndex();
        refreshPreviews();
    }

    /**
     * The percent watched of the current media: once it reaches the playlist's percent, the next
     * media is shown as it is now marked (unlocked by the server).
     */
    public void setWatchedPercent(int watchedPercent) {
        if (playlist != null && watchedPercent >= playlist.playlistInfo.view_percent) {
            refreshPreviews();
        }
    }

    public void setPlayerController(PlayerController playerController) {
        this.playerController = playerController;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        int percent = playlist.view_percent;
    }

    //----------------------------------------------------------------------------------------------------
    // MediaInfoListener implementation
    //----------------------------------------------------------------------------------------------------

    @Override
    public void onMediaInfoCreated() {
        Log.d("viewsStatistic", "onMediaInfoCreated CALLED");
        isNavigating = false;
    }

    /**
     * A new media was loaded: taps are taken again.
     */
    @Override
    public void refresh() {
        onMediaInfoCreated();
    }

    //----------------------------------------------------------------------------------------------------
    // OVERRIDES
    //----------------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.media_navigation_fragment, container, false);

        previousLayout = rootView.findViewById(R.id.previous_media_layout);
        previousLabel = rootView.findViewById(R.id.previous_media_txt);
        previousThumb = rootView.findViewById(R.id.previous_media_thumb);
        previousName = rootView.findViewById(R.id.previous_media_name);

        nextLayout = rootView.findViewById(R.id.next_media_layout);
        nextLabel = rootView.findViewById(R.id.next_media_txt);
        nextThumb = rootView.findViewById(R.id.next_media_thumb);
        nextName = rootView.findViewById(R.id.next_media_name);

        // Both boxes stay hidden until refreshPreviews chooses their visibility.
        previousLayout.setVisibility(View.GONE);
        nextLayout.setVisibility(View.GONE);

        previousLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNavigating) {
                    requestPreviousMedia();
                }
            }
        });

        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNavigating) {
                    requestNextMedia();
                }
            }
        });

        // The views are looked up first, so the previews drawn here can be filled.
        findCurrentIndex();
        applyColorTheme(getInstance());
        refreshPreviews();

        return rootView;
    }

    @Override
    public void onPlaylistLoaded(Playlist playlist) {
        // Appends the given media to the kept list rather than replacing it. A newly loaded page
        // can therefore make the next preview appear when the current item was the last one.
        this.playlist.media.addAll(playlist.media);
        refreshPreviews();
    }
}
