/*
 * Shows a playlist as a paged media list and fetches further pages on demand. In a forced
 * playlist, once enough of the current item is watched, it rebuilds the following item's view.
 * Each page response updates the kept playlist's unblocked items and pagination, marks blocked
 * items again and passes the result to two listeners.
 */
package com.telraren.eitvplay.player.related;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.player.content.MediaListFragment;

import retrofit2.Call;
import retrofit2.Response;

public class RelatedVideosFragment extends MediaListFragment {

    private int watchedPercent;
    private Playlist playlist;
    private PlaylistListener updateListener;
    private PlaylistListener pageListener;

    public void setWatchedPercent(int watchedPercent) {
        this.watchedPercent = watchedPercent;

        refreshNextMediaView();
    }

    /**
     * Child positions in mediaContainer are used as indexes into playlist.media, so the two must
     * stay in the same order. Example: with the current view at child 2 and the next item now
     * unblocked, child 3 is replaced by a view built from media 3. Any exception, such as an index
     * past the list, is printed and the list is left as it was.
     */
    private void refreshNextMediaView() {
        if (playlist != null) {
            if (playlist.playlistInfo.force_list && watchedPercent >= playlist.playlistInfo.view_percent) {
                //enable next media
                if (currentMediaView != null) {
                    try {
                        int index = mediaContainer.indexOfChild(currentMediaView);
                        View nextMediaView = mediaContainer.getChildAt(index + 1);
                        if (nextMediaView != null) {
                            GeneralMediaInfo nextMedia = playlist.media.get(index + 1);
                            if (nextMedia != null && !nextMedia.playlist_blocked) {
                                //need to change view
                                mediaContainer.removeView(nextMediaView);

                                View newNextView = createMediaView(nextMedia, false);
                                mediaContainer.addView(newNextView, index + 1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void setPageListener(PlaylistListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // The watched percent starts from the playlist's own value, so refreshNextMediaView may
        // unlock the next item at once.
        this.watchedPercent = playlist.view_percent;
        setMediaList(this.playlist.media);
        selectMedia(this.playlist.initial_media.id);
    }

    public void setUpdateListener(PlaylistListener updateListener) {
        this.updateListener = updateListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        setTitle(getString(R.string.related_videos));

        View retVal = super.onCreateView(inflater, container, savedInstanceState);

        refreshNextMediaView();

        return retVal;
    }


    @Override
    public void onNavigationRefreshed() {

    }

    @Override
    public void onResponse(Call call, Response response) {
        // Other bodies leave the list unchanged but still clear the loading state below.
        if (response.body() instanceof Playlist) {
            Playlist copy = (Playlist) response.body();
            playlist.unblocked_media  = copy.unblocked_media ;
            playlist.media_pagination = copy.media_pagination;
            // Blocked flags are marked again on both copies, so the kept list and the page sent to
            // the page listener agree.
            playlist.markBlockedMedias();
            copy.markBlockedMedias();

            for (GeneralMediaInfo media : playlist.media) {
                // The views returned here are not kept by this loop.
                createMediaView(media, true);
            }

            // The page listener gets the response playlist, which holds only the newly loaded
            // page: MediaNavigationFragment appends its media to the list it shares with this one.
            if (updateListener != null) {
                updateListener.onPlaylistLoaded(playlist);
            }
            if (pageListener != null) {
                pageListener.onPlaylistLoaded(copy);
            }

            refreshList();
        }

        // The loading flag is cleared and loadLock notified on every reply, so a thread waiting
        // for the page wakes even when the body was not a playlist.
        isLoadingPage = false;
        showLoading(false);

        synchronized (loadLock) {
            loadLock.notify();
        }
    }

    @Override
    public void loadNextPage() {
        // Nothing is requested when the last page is loaded or a request is still open. Example:
        // with page 2 current, page 3 is requested.
        if (playlist != null && !playlist.media_pagination.last) {
            if (!isLoadingPage) {
                showLoading(true);

                HttpRequester.requestPlaylist(this, playlist.playlistInfo.id, 1, playlist.media_pagination.current + 1);

                // The reply arrives later through onResponse, which clears this flag.
                isLoadingPage = true;
            }
        }
    }
}
