/*
 * Shows a paged list of media items, with a horizontal channel row above it and, for event lists,
 * a section of next events below it. The items come from a preset media list, from a cached list,
 * or from requests for the home feed. The fragment is the Retrofit callback for every request it
 * sends through HttpRequester, so each page comes back to onResponse, which appends it to the
 * adapters and replaces the shared pagination. The setters are read in onCreateView, so they must
 * be called before the view is created. When the adapter reports the bottom and the page is not
 * the last, a load more button asks for the next page; onDestroy cancels any request still
 * pending.
 */
package com.telraren.eitvplay.media.list;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.AudioMediaInfoList;
import com.telraren.eitvcloudapi.model.DefaultMediaList;
import com.telraren.eitvcloudapi.model.EmbedMediaList;
import com.telraren.eitvcloudapi.model.EventMediaInfoList;
import com.telraren.eitvcloudapi.model.GeneralMediaInfo;
import com.telraren.eitvcloudapi.model.Home;
import com.telraren.eitvcloudapi.model.Pagination;
import com.telraren.eitvcloudapi.model.PlaylistInfoList;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.VideoMediaInfoList;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.TypeInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.ui.media.adapter.BaseInstanceAdapter;
import com.telraren.eitvplay.ui.media.adapter.GridMediaAdapter;
import com.telraren.eitvplay.ui.media.adapter.MediaAdapterBase;
import com.telraren.eitvplay.ui.media.adapter.NextEventsAdapter;
import com.telraren.eitvplay.screens.base.interfaces.MediaItemListener;
import com.telraren.eitvplay.ui.media.listener.MediaListListener;
import com.telraren.eitvplay.search.SearchResultsFragment;
import com.telraren.eitvplay.ui.common.dialogs.DialogHelper;
import com.telraren.eitvplay.utils.InstanceStyler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.LinkedList;
import java.util.List;

public class GeneralMediaListFragment extends
    MediaListFragmentBase implements MediaListListener, Callback {

  /**
   * Chooses the main adapter in onCreateView: 0 gives a BaseInstanceAdapter with a title, 1 gives
   * a GridMediaAdapter, and any other value leaves the main list without an adapter.
   */
  private int sourceType = 0;
  /**
   * Set from the screen width in grid mode: 1 below 600 dp, otherwise 2.
   */
  private int columnCount = 1;
  private boolean gridMode = false;

  private UserGroupInfo userGroup;

  /**
   * values passed on from outside
   */
  protected boolean useCustomHeader;
  protected boolean hideAdditional;
  /**
   * Current page number and last-page flag, read by the load more button and onBottomReached;
   * replaced on every response and reset by reload.
   */
  protected Pagination pagination;
  private MediaListListener listener;
  /**
   * When set, it decides the request endpoint, the list title and the pagination, and it takes
   * precedence over cachedMediaList.
   */
  private DefaultMediaList mediaList;
  private MediaItemListener itemListener;

  private String headerTitle;
  private String headerSubtitle;

  private String searchKeyword;
  private List<GeneralMediaInfo> cachedMediaList;

  private Home homeData;

  /**
   * layout controls
   */
  private TextView channelSearchText;
  protected RecyclerView mediaRecyclerView;
  private RecyclerView channelRecyclerView;
  private LinearLayout additionalLayout;
  private AppCompatImageView additionalHeaderIcon;
  private AppCompatTextView additionalHeaderName;
  private RecyclerView additionalRecyclerView;

  protected ProgressBar progressBar;
  protected AppCompatTextView noDataText;
  protected AppCompatImageButton loadMoreButton;

  /**
   * Last request sent; kept only so that onDestroy can cancel it.
   */
  private Call httpCall;

  /**
   * Created once and kept when the view is created again, since only onDestroy clears it;
   * clearIdleAdapters empties it before it is refilled.
   */
  private MediaAdapterBase mediaAdapter;
  private MediaAdapterBase channelAdapter;

  private String logTag = "GeneralMediaListFragment";

  public void setListener(MediaListListener listener) {
    this.listener = listener;
  }

  public void setHideAdditional(boolean hide) {
    hideAdditional = hide;
  }

  public void setHttpCall(Call httpCall) {
    this.httpCall = httpCall;
  }

  public void setMediaList(DefaultMediaList mediaList) {
    this.mediaList = mediaList;
  }

  public void setGridMode(boolean grid) {
    gridMode = grid;
  }

  public void setItemListener(MediaItemListener itemListener) {
    this.itemListener = itemListener;
  }

  public void setCachedMediaList(List<GeneralMediaInfo> allMedias) {
    // Keeps a copy, so later changes to the caller's list are not seen here.
    cachedMediaList = new LinkedList<>(allMedias);
  }

  public void setSourceType(int type) {
    this.sourceType = type;
  }

  public void setUseCustomHeader(boolean param) {
    useCustomHeader = param;
  }

  public void setHeaderInfo(String title, String subtitle) {
    headerTitle = title;
    headerSubtitle = subtitle;
  }

  public void setSearchKeyword(String keyword) {
    searchKeyword = keyword;
  }

  public void setUserGroup(UserGroupInfo ginfo) {
    userGroup = ginfo;
  }

  /**
   * Must run after pagination has been set, because it compares page numbers before replacing the
   * object. The lists are nudged only when the page number changes, for example from 1 to 2, and
   * not when the same page comes back.
   */
  public void updatePagination(Pagination pagination) {
    if (pagination.current != this.pagination.current) {
      scrollRecyclersDelayed();
    }
    this.pagination = pagination;
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    EitvApplication.log(logTag, getClass().getSimpleName() + " onCreateView");
    rootView =
        inflater.inflate(R.layout.general_media_list_layout, container, false);

    channelSearchText =
        rootView.findViewById(R.id.general_channel_search);

    noDataText =
        rootView.findViewById(R.id.general_media_list_no_data_txt);
    progressBar =
        rootView.findViewById(R.id.general_list_progress_bar);

    loadMoreButton =
        rootView.findViewById(R.id.general_media_list_load_more_btn);
    loadMoreButton.setVisibility(View.GONE);

    loadMoreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With a media list, every click asks for the next page, and the button stays hidden until
        // the bottom is reached again. Without one, only grid mode pages through the home feed,
        // and only while the last page has not been reached; there too the button waits for the
        // bottom, so a page is asked for once.
        if (mediaList != null) {
          progressBar.setVisibility(View.VISIBLE);
          requestMediaPage(pagination.current + 1);
          loadMoreButton.setVisibility(View.GONE);
        } else if (gridMode) {
          if (!pagination.last) {
            progressBar.setVisibility(View.VISIBLE);
            requestHomePage(pagination.current + 1);
            loadMoreButton.setVisibility(View.GONE);
          }
        }
      }
    });

    // Adapters are built only on the first creation of the view; later creations reuse them and
    // only rebind listeners and recyclers.
    if (mediaAdapter == null) {
      if (sourceType == 0) {
        BaseInstanceAdapter adapter =
            new BaseInstanceAdapter(
                getInstance(),
                getHostActivity(),
                useCustomHeader,
                hideAdditional,
                userGroup
            );
        // A non-empty search keyword takes the place of the type title from getListTitle.
        if (searchKeyword != null
            && !searchKeyword.isEmpty()) {
          adapter.setTitle(searchKeyword);
        } else {
          adapter.setTitle(getListTitle());
        }
        adapter.setHeaderInfo(headerTitle, headerSubtitle);
        mediaAdapter = adapter;
      } else if (sourceType == 1) {
        // only the search results screen shows the title above the channels
        if (GeneralMediaListFragment.this instanceof SearchResultsFragment) {
          if (searchKeyword != null
              && !searchKeyword.isEmpty()) {
            channelSearchText.setText(searchKeyword);
          } else {
            channelSearchText.setText(getListTitle());
          }
          channelSearchText.setVisibility(View.VISIBLE);
        }
        mediaAdapter = new GridMediaAdapter(
            getInstance(),
            getHostActivity(),
            useCustomHeader,
            hideAdditional,
            userGroup
        );
      }
    }

    if (mediaAdapter != null) {
      mediaAdapter.setItemListener(itemListener);

      // This fragment takes the bottom-reached events itself unless an outside list listener was
      // given.
      if (listener == null) {
        mediaAdapter.setListListener(this);
      } else {
        mediaAdapter.setListListener(listener);
      }
    }

    if(channelAdapter == null) {
      BaseInstanceAdapter adapter =
          new BaseInstanceAdapter(
              getInstance(),
              getHostActivity(),
              useCustomHeader,
              hideAdditional,
              userGroup
          );
      adapter.setChannelMode(true);
      adapter.setHeaderInfo(headerTitle, headerSubtitle);
      channelAdapter = adapter;
    }
    // Unlike the main adapter, the channel adapter is given a list listener here only when no
    // outside listener is set.
    if (channelAdapter != null) {
      channelAdapter.setItemListener(itemListener);
      if (listener == null) {
        channelAdapter.setListListener(this);
      }
    }

    mediaRecyclerView =
        rootView.findViewById(R.id.general_media_list_recyclerview);
    channelRecyclerView =
            rootView.findViewById(R.id.general_channel_list_recyclerView);

    // The width in dp is the width in pixels divided by density: 1080 px at density 3.0 is 360 dp,
    // so one column; 1600 px at density 2.0 is 800 dp, so two. In grid mode no layout manager is
    // set on the channel row here.
    if (gridMode) {
      DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
      int widthDivider = 2;
      if (metrics.widthPixels / metrics.density < 600) {
        widthDivider = 1;
      }
      columnCount = widthDivider;

      GridLayoutManager manager =
          new GridLayoutManager(getContext(), columnCount);

      mediaRecyclerView.setLayoutManager(manager);
    } else {
      mediaRecyclerView.setLayoutManager(
          new LinearLayoutManager(getContext()));
      channelRecyclerView.setLayoutManager(
              new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false)
      );
    }
    mediaRecyclerView.setAdapter(mediaAdapter);
    channelRecyclerView.setAdapter(channelAdapter);
    mediaRecyclerView.setNestedScrollingEnabled(false);

    additionalLayout =
        rootView.findViewById(R.id.general_media_list_aditional_layout);

    additionalHeaderIcon =
        rootView.findViewById(R.id.general_media_list_aditional_header_icon);

    additionalHeaderName =
        rootView.findViewById(R.id.general_media_list_aditional_header_name);

    additionalRecyclerView =
        rootView.findViewById(R.id.general_media_list_aditional_recyclerview);

    additionalLayout.setVisibility(View.GONE);


    // A provided media list supplies the pagination and fills the adapter when it has items. Its
    // next events are shown either way. A kept adapter (the view created again) is emptied first,
    // so its items are not added twice.
    if (mediaList != null) {
      clearIdleAdapters();
      pagination = mediaList.getPagination();
      if (mediaList.getMediaList().size() > 0) {
        updateMediaList(mediaList.getMediaList());
        noDataText.setVisibility(View.GONE);
      }
      showNextEvents(mediaList);
    } else if (cachedMediaList != null
        && cachedMediaList.size() > 0) {

      // In grid mode the cached items are not shown. The home feed is requested from page 1
      // instead, and homeData is cleared so that the response is treated as the first page.
      if (gridMode) {
        clearIdleAdapters();
        homeData = null;
        pagination = new Pagination();
        pagination.last = false;
        pagination.current = 1;
        httpCall = HttpRequester.requestHome(this, 1);
      } else {
        // Outside grid mode the cached list is shown as a single page. With last set to true,
        // onBottomReached keeps the load more button hidden.
        clearIdleAdapters();
        updateMediaList(cachedMediaList);
        pagination = new Pagination();
        pagination.last = true;
        pagination.current = 1;
      }
      noDataText.setVisibility(View.GONE);
    }
    // Hidden unconditionally here, including after the grid-mode request above has been sent.
    progressBar.setVisibility(View.GONE);

    applyInstanceStyle(getInstance());

    return(rootView);
  }

  @Override
  public void onDestroy() {
    EitvApplication.log(logTag, getClass().getSimpleName() + " onDestroy");
    super.onDestroy();

    // Cancelling makes Retrofit call onFailure with a cancelled call, which returns without
    // touching the views.
    if (httpCall != null) {
      httpCall.cancel();
    }
    httpCall = null;

    if (cachedMediaList != null) {
      cachedMediaList.clear();
    }
    cachedMediaList = null;

    pagination = null;
    mediaRecyclerView = null;
    progressBar = null;
    noDataText = null;
    mediaList = null;
    mediaAdapter = null;
    itemListener = null;
    listener = null;

    headerTitle = null;
    headerSubtitle = null;
    searchKeyword = null;
  }

  @Override
  public void onResponse(Call call, Response response) {
    // The progress bar is hidden at the end whether or not the response was successful. For the
    // five list types, pagination is updated after the items are added, so the scroll check
    // compares the old page with the new one.
    if (response.isSuccessful()) {
      if (response.body() instanceof AudioMediaInfoList
          || response.body() instanceof EmbedMediaList
          || response.body() instanceof VideoMediaInfoList
          || response.body() instanceof PlaylistInfoList
          || response.body() instanceof EventMediaInfoList) {

        DefaultMediaList mediaList =
            (DefaultMediaList) response.body();
        updateMediaList(mediaList.getMediaList());
        updatePagination(mediaList.getPagination());
        showNextEvents(mediaList);
      }

      if (response.body() instanceof Home) {
        Home home = (Home) response.body();
        // A null homeData marks the first page: up to four leading medias are dropped before
        // display, and the channels are filled only once. Because home is the same object as
        // homeData here, the removal also applies to the updateMediaList call below.
        if (homeData == null) {
          homeData = home;
          for (int i = 0; i < 4; i++) {
            if (homeData.medias.size() != 0) {
              homeData.medias.remove(0);
            }
          }
          updateChannelList(homeData.channels);
        } else {
          homeData.medias.addAll(home.medias);
          homeData.pagination = home.pagination;
        }
        // The adapters add what they are given: a later page hands on only its own medias.
        updateMediaList(home.medias);
        updatePagination(homeData.pagination);
      }
    }
    progressBar.setVisibility(View.GONE);
  }

  @Override
  public void onFailure(Call call, Throwable throwable) {
    // A cancelled request (see onDestroy) shows nothing; any other failure ends the loading with
    // the general error message.
    if (call.isCanceled()) {
      return;
    }
    progressBar.setVisibility(View.GONE);
    DialogHelper.showErrorMessage(getContext(), getInstance(), getString(R.string.general_fail_message));
  }

  @Override
  public void onBottomReached() {
    EitvApplication.log(logTag, getClass().getSimpleName() + " onBottomReached");
    // The button is shown only while more pages remain; the click handler then hides it again
    // until the next time the bottom is reached.
    if (pagination.last) {
      loadMoreButton.setVisibility(View.GONE);
    } else {
      loadMoreButton.setVisibility(View.VISIBLE);
    }
  }

  public void onVisibilityChanged(boolean visible) {

  }

  /**
   * public methods
   */

  public String getListTitle() {
    // Stays empty when there is no instance, no media list, or a list type without a matching
    // entry in the instance info.
    String title = "";

    Instance instance = getInstance();
    if (instance != null) {
      if (mediaList != null) {
        TypeInfo typeInfo = null;
        if (mediaList instanceof AudioMediaInfoList) {
          typeInfo = instance.instanceInfo.audioInfo;
        }

        if (mediaList instanceof EmbedMediaList) {
          typeInfo = instance.instanceInfo.embedInfo;
        }

        if (mediaList instanceof VideoMediaInfoList) {
          typeInfo = instance.instanceInfo.videoInfo;
        }

        if (mediaList instanceof PlaylistInfoList) {
          typeInfo =  instance.instanceInfo.playlistInfo;
        }

        if (mediaList instanceof EventMediaInfoList) {
          typeInfo = instance.instanceInfo.eventInfo;
        }

        if (typeInfo != null) {
          title = typeInfo.title;
        }
      }
    }

    return(title);
  }

  public boolean isGridMode() {
    return(gridMode);
  }

  /**
   * Also hides the load more button. RecyclerView throws an IllegalStateException when
   * notifyDataSetChanged is called during layout, so nothing is cleared while either list is
   * computing its layout.
   */
  public void clearIdleAdapters() {
    loadMoreButton.setVisibility(View.GONE);
    RecyclerView mediaView  = rootView.findViewById(R.id.general_media_list_recyclerview);
    RecyclerView channelView  = rootView.findViewById(R.id.general_channel_list_recyclerView);
    if (!(mediaView.isComputingLayout() || channelView.isComputingLayout())){
      if (mediaAdapter != null) {
        mediaAdapter.clearItems();
        mediaAdapter.notifyDataSetChanged();
      }
      if(channelAdapter != null) {
        channelAdapter.clearItems();
        channelAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Picks the endpoint from the runtime type of the media list and does nothing when there is
   * none. The response comes back to onResponse, because this fragment is the callback.
   */
  public void requestMediaPage(int page) {
    if (mediaList == null) {
      return;
    }

    if (mediaList instanceof AudioMediaInfoList) {
      httpCall = HttpRequester.requestAudioList(this, page);
    }

    if (mediaList instanceof EmbedMediaList) {
      httpCall = HttpRequester.requestEmbedMediaList(this, page);
    }

    if (mediaList instanceof VideoMediaInfoList) {
      httpCall = HttpRequester.requestVideoList(this, page);
    }

    if (mediaList instanceof PlaylistInfoList) {
      httpCall = HttpRequester.requestPlaylistList(this, page);
    }

    if (mediaList instanceof EventMediaInfoList) {
      httpCall = HttpRequester.requestEventList(this, page);
    }
  }

  public void scrollRecyclersDelayed() {
    // nudges both lists a little once the new page has been laid out
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        RecyclerView mediaView = rootView.findViewById(R.id.general_media_list_recyclerview);
        if (mediaView != null) {
          mediaView.smoothScrollBy(mediaView.getScrollX(), mediaView.getScrollY() + 50);
        }
        RecyclerView channelView = rootView.findViewById(R.id.general_channel_list_recyclerView);
        if (channelView != null) {
          channelView.smoothScrollBy(channelView.getScrollX() + 50, channelView.getScrollY());
        }
      }
    }, 300L);
  }

  public void applyInstanceStyle(Instance instance) {
    if (instance != null) {
      InstanceStyler.styleBackground(rootView, instance);
      InstanceStyler.styleBodyText(noDataText, instance);
      InstanceStyler.styleProgressBar(progressBar, instance);
      InstanceStyler.tintIcon(additionalHeaderIcon, instance);
      InstanceStyler.styleBodyText(additionalHeaderName, instance);

      // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse. The
      // button's icon takes the body background colour and its background takes the body font
      // colour, which inverts the body colours.
      if (EitvApplication.instanceInfo != null) {
        int bodyBackgroundColor =
            Color.parseColor(EitvApplication.instanceInfo.color_body_bg);
        int bodyFontColor =
            Color.parseColor(EitvApplication.instanceInfo.color_body_font);

        loadMoreButton.setColorFilter(
            bodyBackgroundColor, PorterDuff.Mode.SRC_ATOP
        );
        loadMoreButton.setBackgroundColor(bodyFontColor);
      }
    }
  }

  public void updateMediaList(List<?> sampleResults) {
    if (mediaAdapter != null) {
      // The empty state is shown only when the new batch and the adapter are both empty and the
      // source type is 0. An empty later page added to 20 items already shown goes to the else
      // branch, which adds nothing.
      if (sampleResults.size() == 0
              && mediaAdapter.getMediaCount() == 0
              && sourceType == 0) {
        mediaAdapter.showEmptyState();
        loadMoreButton.setVisibility(View.GONE);
      } else {
        boolean anyMedia = false;
        // Only GeneralMediaInfo entries are added; other objects are skipped. The no-data text is
        // hidden only when at least one entry was added.
        for (Object sample: sampleResults) {
          if (sample instanceof GeneralMediaInfo) {
            GeneralMediaInfo result = (GeneralMediaInfo) sample;
            mediaAdapter.addItem(result);
            anyMedia = true;
          }
        }

        if (anyMedia) {
          rootView.findViewById(R.id.general_media_list_no_data_txt).setVisibility(View.GONE);
        }
      }

      mediaAdapter.notifyDataSetChanged();
    }
  }

  public void updateChannelList(List<?> sampleResults) {
    // Hides the channel row only when there are no new channels and none already shown; otherwise
    // new channels are appended to the ones already shown.
    if (sampleResults.size() == 0 && channelAdapter.getMediaCount() == 0) {
      channelRecyclerView.setVisibility(View.GONE);
    } else {
      boolean anyMedia = false;
      for (Object sample: sampleResults) {
        if (sample instanceof GeneralMediaInfo) {
          GeneralMediaInfo result = (GeneralMediaInfo) sample;
          channelAdapter.addItem(result);
          anyMedia = true;
        }
      }

      if (anyMedia) {
        rootView.findViewById(R.id.general_media_list_no_data_txt).setVisibility(View.GONE);
      }
    }
    channelAdapter.notifyDataSetChanged();
  }

  private void showNextEvents(DefaultMediaList mediaList) {
    // Only event lists with at least one next event show the section. A new adapter is created on
    // each call and replaces the one set before.
    if (mediaList instanceof EventMediaInfoList) {
      EventMediaInfoList eventList =
          (EventMediaInfoList) mediaList;

      LinkedList<GeneralMediaInfo> nextList =
          eventList.getNextEvents();
      if (nextList != null
          && !nextList.isEmpty()) {
        additionalHeaderName.setText(
            getString(R.string.next_events)
        );

        NextEventsAdapter nextEventsAdapter =
            new NextEventsAdapter(getInstance(), getHostActivity());

        additionalLayout.setVisibility(View.VISIBLE);
        additionalRecyclerView.setLayoutManager(
            new LinearLayoutManager(getContext())
        );
        additionalRecyclerView.setAdapter(nextEventsAdapter);
        additionalRecyclerView.setNestedScrollingEnabled(false);

        nextEventsAdapter.setItems(nextList);
        nextEventsAdapter.notifyDataSetChanged();

        noDataText.setVisibility(View.GONE);
      }
    }
  }

  /**
   * The home page that comes back is merged in onResponse through homeData.
   */
  private void requestHomePage(int page) {
    httpCall = HttpRequester.requestHome(this, page);
  }

  @Override
  public void reload() {
    // Only lists backed by a media list can reload. The items and the next events section are
    // cleared, and paging starts again from page 1; the section reappears if the new response
    // carries next events.
    if(mediaList != null) {
      progressBar.setVisibility(View.VISIBLE);
      mediaAdapter.clearItems();
      mediaAdapter.notifyDataSetChanged();
      loadMoreButton.setVisibility(View.GONE);
      additionalLayout.setVisibility(View.GONE);
      additionalRecyclerView.setAdapter(null);
      pagination.last = false;
      pagination.current = 1;
      requestMediaPage(1);
    }
  }
}
