package com.telraren.eitvplay.player.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvplay.common.core.callback.ObjectCallback;
import com.telraren.eitvplay.image.ImageLoader;
import com.telraren.eitvplay.media.list.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A list of media below the player: the items of a playlist, a channel's media or quizzes, a
 * sub-channel's media. A tap on a row hands its media to the item callback; blocked items of a
 * forced-order playlist are dimmed and do not react. The current item is highlighted. Subclasses
 * page in more items through loadNextPage and its responses.
 */
public abstract class MediaListFragment extends BaseFragment implements Callback {

    /**
     * Null until onCreateView; refreshList returns early while it is.
     */
    protected ViewGroup mediaContainer;
    /** The row of the current item, null while it is not shown. */
    protected View currentMediaView;
    /**
     * Subclasses set it when a page request starts; onResponse and onFailure clear it. The thread
     * in goToNextMedia waits while it is true.
     */
    protected boolean isLoadingPage;
    /**
     * The monitor for that wait; onFailure notifies on it to wake the waiting thread.
     */
    protected final Object loadLock = new Object();
    /**
     * Starts empty, so navigation and refreshList work before a list is set.
     */
    private List<GeneralMediaInfo> mediaList = new ArrayList<>();
    /**
     * Id of the playing item, compared with equals; items without an id never match.
     */
    private String currentMediaId;
    private String title;
    private ObjectCallback itemCallback;
    private TextView titleView;
    private ProgressBar loadingView;

    public void setItemCallback(ObjectCallback itemCallback) {
        this.itemCallback = itemCallback;
    }

    /**
     * The title may arrive before the view exists; onCreateView applies the stored one.
     */
    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setMediaList(List<GeneralMediaInfo> mediaList) {
        // The list is kept as given, not copied.
        this.mediaList = mediaList;
        refreshList();
    }

    public void selectMedia(String id) {
        currentMediaId = id;
        refreshList();
    }

    /** Rebuilds the rows; does nothing before the view exists. */
    public void refreshList() {
        if (mediaContainer == null) {
            return;
        }
        // Rows are rebuilt from scratch. currentMediaView is set again only if the current item is
        // among the rows.
        mediaContainer.removeAllViews();
        currentMediaView = null;
        for (GeneralMediaInfo media : mediaList) {
            createMediaView(media, true);
        }
        onNavigationRefreshed();
    }

    /**
     * Builds the row of a media; with attach it is appended to the list.
     */
    public View createMediaView(final GeneralMediaInfo media, boolean attach) {
        // Needs mediaContainer, so it works only after onCreateView.
        View view = LayoutInflater.from(mediaContainer.getContext()).inflate(R.layout.media_list_item, mediaContainer, false);
        ((TextView) view.findViewById(R.id.media_item_name)).setText(media.name);
        // Thumbnails load only while the fragment is added; rows built otherwise have no image.
        if (isAdded()) {
            ImageLoader.load(this, media.thumb_url, (ImageView) view.findViewById(R.id.media_item_thumb));
        }
        if (media.id != null && media.id.equals(currentMediaId)) {
            view.setBackgroundResource(R.color.player_current_item);
            currentMediaView = view;
        }
        // Blocked items get no click listener, so a tap does nothing; alpha 0.4 dims them.
        if (media.playlist_blocked) {
            view.setAlpha(0.4f);
        } else {
            view.setOnClickListener(v -> open(media));
        }
        if (attach) {
            mediaContainer.addView(view);
        }
        return view;
    }

    /**
     * Opens the item after the current one. Past the last loaded one, the next page is loaded and a
     * thread waits on loadLock for it, then the first newly loaded item opens, if the page brought one.
     */
    public void goToNextMedia() {
        // -1 when the current item is not in the list; index + 1 is then 0 and the first item
        // opens.
        int index = indexOfCurrent();
        if (index + 1 < mediaList.size()) {
            open(mediaList.get(index + 1));
            return;
        }
        // The size before the new page is the index of its first item: with 20 loaded, item 20
        // opens if the page brought any.
        final int loaded = mediaList.size();
        loadNextPage();
        // The wait runs off the main thread; waiting on the main thread would block it while the
        // page loads.
        new Thread(() -> {
            synchronized (loadLock) {
                // The flag is re-checked after every wake-up. If no load is running, as with the
                // base loadNextPage, the wait ends at once.
                while (isLoadingPage) {
                    try {
                        loadLock.wait();
                    } catch (InterruptedException e) {
                        // When interrupted, the thread gives up and nothing opens.
                        return;
                    }
                }
            }
            // Back on the view's thread to read the list and call the item callback.
            mediaContainer.post(() -> {
                // Nothing opens when the page added no items.
                if (mediaList.size() > loaded) {
                    open(mediaList.get(loaded));
                }
            });
        }).start();
    }

    public void goToPreviousMedia() {
        int index = indexOfCurrent();
        // At the first item, or with no current item, nothing happens.
        if (index > 0) {
            open(mediaList.get(index - 1));
        }
    }

    /**
     * Ignored before onCreateView.
     */
    public void showLoading(boolean show) {
        if (loadingView != null) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Called after the rows were rebuilt. */
    public void onNavigationRefreshed() {
    }

    /** Requests the next page of items; the list has one page unless a subclass pages. */
    public void loadNextPage() {
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Base handling only ends the loading state; subclasses add the items of the page.
        isLoadingPage = false;
        showLoading(false);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        isLoadingPage = false;
        showLoading(false);
        // Wakes goToNextMedia's thread, which then finds no new item and opens nothing.
        synchronized (loadLock) {
            loadLock.notify();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.player_media_list_fragment, container, false);
        titleView = rootView.findViewById(R.id.player_media_list_title);
        loadingView = rootView.findViewById(R.id.player_media_list_progress);
        mediaContainer = rootView.findViewById(R.id.player_media_list_container);
        // Applies a title set before the view existed.
        if (title != null) {
            setTitle(title);
        }
        // Builds the rows of a list given before the view existed.
        refreshList();
        return rootView;
    }

    private int indexOfCurrent() {
        for (int i = 0; i < mediaList.size(); i++) {
            if (mediaList.get(i).id != null && mediaList.get(i).id.equals(currentMediaId)) {
                return i;
            }
        }
        return -1;
    }

    private void open(GeneralMediaInfo media) {
        // itemCallback must be set before a row is tapped or navigation is used.
        itemCallback.onResult(media);
    }
}
