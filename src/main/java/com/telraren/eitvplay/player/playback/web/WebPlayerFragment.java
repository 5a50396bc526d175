/*
 * Setters fill in the url, the listeners and an optional EPG guide before the view is made.
 * onCreateView then builds the web view and wires a client that turns a finished page into
 * onPlaybackStarted and a load error into onPlaybackError. It shows EPG navigation only when a
 * guide was set, and loads the url with the HttpRequester cookies as a Cookie header. The
 * PlayerControl members report zero time and duration and not live, and ignore seek, fullscreen
 * and cast. Pause and stop act on the web view only while it exists.
 */
package com.telraren.eitvplay.player.playback.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.player.core.EpgNavigationListener;
import com.telraren.eitvplay.player.playback.PlaybackStateListener;
import com.telraren.eitvplay.player.playback.PlaybackStatsListener;
import com.telraren.eitvplay.player.playback.base.PlayerFragment;
import com.telraren.eitvplay.player.view.web.VideoChromeClient;
import com.telraren.eitvplay.userinterface.html.HtmlNavigationListener;
import com.telraren.eitvplay.userinterface.html.HtmlWebViewClient;
import com.telraren.eitvplay.userinterface.html.WebViewFragment;
import com.telraren.eitvplay.userinterface.widgets.EpgNavigationWidget;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays a page of the server (an embed, an archive, a page, a realtime event) in a web view, with
 * the session cookie. The page is opaque to the app: it reports only that it loaded or failed, and
 * the controls of the player screen do nothing to it but pause and stop it.
 */
public class WebPlayerFragment extends PlayerFragment {

    private String url;
    private PlaybackStateListener playbackListener;
    private EpgNavigationListener epgNavigationListener;
    private Guide epgGuide;
    private int currentEpgIndex;
    private WebView webView;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPlaybackListener(PlaybackStateListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    /** A web page reports no progress. */
    public void setStatsListener(PlaybackStatsListener statsListener) {
    }

    public void setEpgNavigationListener(EpgNavigationListener epgNavigationListener) {
        this.epgNavigationListener = epgNavigationListener;
    }

    public void setEpgGuide(Guide epgGuide) {
        this.epgGuide = epgGuide;
    }

    public void setCurrentEpgIndex(int currentEpgIndex) {
        this.currentEpgIndex = currentEpgIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.web_player_fragment, container, false);
        webView = rootView.findViewById(R.id.web_player_webview);
        View progress = rootView.findViewById(R.id.web_player_progress);
        // The activity gets link taps only if it implements HtmlNavigationListener; otherwise the
        // client is given null.
        HtmlNavigationListener navigationListener = getActivity() instanceof HtmlNavigationListener
                ? (HtmlNavigationListener) getActivity() : null;
        HtmlWebViewClient client = new HtmlWebViewClient(getInstance(), progress, navigationListener) {
            @Override
            public void onPageFinished(WebView view, String loadedUrl) {
                super.onPageFinished(view, loadedUrl);
                if (playbackListener != null) {
                    playbackListener.onPlaybackStarted();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This is the four-argument error callback; its description text becomes the error
                // message passed on.
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (playbackListener != null) {
                    playbackListener.onPlaybackError(description);
                }
            }
        };
        WebViewFragment.configureWebView(getActivity(), webView, client, progress);
        // The chrome client lets the page's video go full screen over the activity and hides the
        // progress view once loading reaches 100.
        webView.setWebChromeClient(new VideoChromeClient(getActivity(), progress));
        // Without a guide, the navigation widget is left unconfigured.
        if (epgGuide != null) {
            EpgNavigationWidget navigation = rootView.findViewById(R.id.web_player_epg_navigation);
            navigation.applyTheme(getInstance());
            navigation.setIsMultiEpgEnabled(true);
            navigation.setEpgNavigationClickListener(epgNavigationListener);
            navigation.setEpgGuide(epgGuide);
            navigation.setCurrentIndex(currentEpgIndex);
        }
        Map<String, String> headers = new HashMap<>();
        // The request carries the app's session cookie, so the server page sees the logged-in
        // user.
        headers.put("Cookie", HttpRequester.getCookies());
        webView.loadUrl(url, headers);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The web view is destroyed with the fragment's view and set to null, which is why pause
        // and stop check for null.
        webView.destroy();
        webView = null;
    }

    @Override
    public long getCurrentTime() {
        // A page reports no position, so time and duration are both 0 and seek does nothing.
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void seek(long positionMs) {
    }

    @Override
    public boolean isLive() {
        // Always reported as not live, whatever the page plays.
        return false;
    }

    @Override
    public void pause() {
        if (webView != null) {
            // Pausing works only through WebView.onPause, as the page exposes no player to the
            // app.
            webView.onPause();
        }
    }

    @Override
    public void stop() {
        if (webView != null) {
            // Stop only halts loading; a page that has already loaded keeps its content.
            webView.stopLoading();
        }
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
    }

    @Override
    public void setCastLoading(boolean loading) {
    }

    @Override
    public void onCastStateChanged(boolean isCasting, String deviceName) {
    }

    @Override
    public void revealTimeBar() {
    }

    @Override
    public void onOrientationChanged(int orientation, int systemUiVisibility) {
    }
}
