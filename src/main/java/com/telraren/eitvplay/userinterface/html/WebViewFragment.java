/*
 * Fragment that hosts a WebView inside the media list screens and shares two static helpers with
 * WebViewActivity: configureWebView for settings and client, loadHtmlContent for wrapping raw HTML
 * with styles. onCreateView reads url, htmlContent, listener and fullWidthLayout, so the setters
 * must be called before the view is first created. A url on the instance domain or server gets app
 * query parameters and loads with the cookie header; without a url the HTML content is shown
 * instead. handleBackPress first closes a full-screen video view, then steps the webview back.
 * When a SwipeRefreshLayout is set, onStart and onStop tie its enabled state to the scroll
 * position.
 */
package com.telraren.eitvplay.userinterface.html;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.media.list.MediaListFragmentBase;
import com.telraren.eitvplay.player.view.web.VideoChromeClient;
import com.telraren.eitvplay.utils.InstanceStyler;

import java.util.HashMap;
import java.util.Map;

public class WebViewFragment extends MediaListFragmentBase {
    private WebView webView;
    private View loadingLayout;
    private ProgressBar progressBar;
    private String htmlContent;
    private String url;
    private HtmlNavigationListener listener;
    private SwipeRefreshLayout refreshLayout;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private boolean fullWidthLayout;
    private HtmlWebViewClient client;
    private VideoChromeClient chromeClient;

    /*
    Prepare webview settings and webview client.
     */
    public static void configureWebView(Activity activity, WebView webview, HtmlWebViewClient webViewClient, View progressView) {
        webview.setScrollbarFadingEnabled(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setSaveFormData(true);
        webview.getSettings().setAppCacheEnabled(true);
        // JavaScript and DOM storage are on for every webview set up here, including
        // WebViewActivity's.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webview.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Android 4.2 or later only
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // Web remote debugging, in debuggable builds only
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging follows the app's debuggable flag, so it is on only in debuggable
            // builds.
            WebView.setWebContentsDebuggingEnabled((webview.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webview.setWebViewClient(webViewClient);
        // Alpha 1 out of 255 makes the background almost fully transparent, so the layout behind
        // the page shows through.
        webview.setBackgroundColor(Color.argb(1, 0, 0, 0));
    }

    /*
    Load html content into the loaded webview page by the configuration.
    If parameter htmlContent string is not empty we use a css format and show the content by a loadDataWithBaseURL html page with css settings
     */
    public static void loadHtmlContent(Instance instance, WebView webview, String htmlContent) {
        // Null or empty content loads nothing and leaves the webview as it was.
        if (htmlContent == null || htmlContent.isEmpty()) {
            return;
        }
        // Masking with 0x00ffffff drops the alpha byte: a resource color 0xFF333333 gives "333333"
        // and so "#333333".
        String textColor = "#" + Integer.toHexString(webview.getResources().getColor(R.color.html_desc_default_text_color) & 0x00ffffff);
        if (instance != null) {
            // The theme's body font color replaces the default only when an instance is given and
            // the custom theme is on.
            if(InstanceStyler.isCustomThemeEnabled()) {
                textColor = EitvApplication.instanceInfo.color_body_font;
            }
        }

        String cssCode = "<style>"
                + " body{"
                + "color: " + textColor + "; "
                + "}"
                + ".table { width: 100%; max-width: 100%; margin-bottom: 20px; }" +
                ".table-bordered { border: 1px solid #dddddd; }" +
                ".table { background-color: transparent; }" +
                ".table { border-collapse: collapse; border-spacing: 0; }" +
                ".table thead > tr > th, .table tbody > tr > td { border-color: #e6e6e6 !important; }" +
                ".table-bordered>thead>tr>th, .table-bordered>thead>tr>td, .table-bordered>tbody>tr>th, .table-bordered>tbody>tr>td, .table-bordered>tfoot>tr>th, .table-bordered>tfoot>tr>td { border: 1px solid #dddddd; }" +
                ".table>thead>tr>th, .table>thead>tr>td, .table>tbody>tr>th, .table>tbody>tr>td, .table>tfoot>tr>th, .table>tfoot>tr>td { padding: 8px; vertical-align: top; border-top: 1px solid #dddddd; }"
                + "img{"
                + " display: inline; "
                + "height: auto; "
                + "max-width: 100%; "
                + "}"
                + "</style>";
        // The fragment is wrapped in a full page so the style block applies to its body, tables
        // and images.
        htmlContent = "<html>"
                + "<head>"
                + cssCode
                + "</head>"
                + "<body>"
                + htmlContent
                + "</body>"
                + "</html>";
        // Turns off zoom that configureWebView enabled, so formatted content keeps its layout.
        webview.getSettings().setSupportZoom(false);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setDisplayZoomControls(false);
        // Relative links and images in the content resolve against the server, and their clicks
        // pass through the HtmlWebViewClient.
        webview.loadDataWithBaseURL(HttpRequester.SERVER_ADDR_HTTPS, htmlContent, "text/html", "UTF-8", "");
    }

    @Override
    public void onStop() {
        // Removes the scroll listener added in onStart and re-enables refresh, so the layout is
        // not left disabled when the page was scrolled down.
        if (refreshLayout != null) {
            refreshLayout.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            refreshLayout.setEnabled(true);
        }
        super.onStop();
        webView.stopLoading();
    }

    public void applyInstanceToProgress(Instance instance){
        InstanceStyler.styleProgressBar(progressBar, instance);
    }
    @Override
    public void onRefresh() {
        // Swipe-to-refresh reloads the current page, not the starting url.
        webView.reload();
    }

    public boolean handleBackPress() {
        // True means the press was consumed: a full-screen video view closes first, then the
        // webview steps back and the client's last history entry is dropped to match; false leaves
        // the press to the caller.
        if (chromeClient.isCustomViewShowing()) {
            chromeClient.onHideCustomView();
            return true;
        } else {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                if (!client.getHistory().isEmpty()) {
                    client.getHistory().removeLast();
                }
                return true;
            }
            return false;
        }
    }

    public void setHtmlContent(String content) {
        htmlContent = content;
    }

    public void setListener(HtmlNavigationListener listener) {
        this.listener = listener;
    }

    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFullWidthLayout(boolean fullWidthLayout){
        this.fullWidthLayout = fullWidthLayout;
    }
    /*
    Inflate the layout and set up the webview. Based on attribute parameters webview url or content will be loaded.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns the cached view on recreation, so the webview keeps its page and setters called
        // after the first creation do not take effect.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.web_view_fragment_layout, container, false);
        loadingLayout = rootView.findViewById(R.id.web_view_progress_layout);
        progressBar = rootView.findViewById(R.id.web_view_progress_bar);
        applyInstanceToProgress(getInstance());
        webView = rootView.findViewById(R.id.web_view_object);
        if(fullWidthLayout){
            // Full width with height wrapping the content, instead of the layout's own size.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            webView.setLayoutParams(params);
        }
        // The client gets the listener as it is now; a later setListener does not reach it.
        client = new HtmlWebViewClient(getInstance(), loadingLayout, listener);

        chromeClient = new VideoChromeClient(getActivity(), loadingLayout);
        configureWebView(getActivity(), webView, client, loadingLayout);
        webView.setWebChromeClient(chromeClient);
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Cookie", HttpRequester.getCookies());
        String domain = EitvApplication.getInstance().getCurrentInstance().instanceInfo.domain;
        String protocol = HttpRequester.SERVER_ADDR_HTTP;
        String secureProtocol = HttpRequester.SERVER_ADDR_HTTPS;
        if(url != null && !(url.isEmpty())){
            // Example: "…/page?x=1" becomes "…/page?x=1&app=android&app_version=" + APP_VERSION,
            // and "…/page" becomes "…/page?app=android&app_version=" + APP_VERSION; other urls are
            // left unchanged.
            if(url.contains(domain) || url.contains(secureProtocol) || url.contains(protocol)){
                if(url.contains("?")){
                    url = url + "&app=android&app_version="+HttpRequester.APP_VERSION;
                }else{
                    url = url + "?app=android&app_version="+HttpRequester.APP_VERSION;
                }
            }
        }

        // With no recorded history, a non-empty url wins over the HTML content.
        if (this.client.getHistory().isEmpty()) {
            if (url != null && !(url.isEmpty())) {
                webView.loadUrl(url, extraHeaders);
            } else {
                loadHtmlContent(getInstance(), webView, htmlContent);
            }
        } else {

            // Takes the most recent url loaded by the client; a null or empty entry falls back to
            // the url, then the content.
            String historyUrlToLoad = client.getHistory().removeLast();
            if(historyUrlToLoad != null && !(historyUrlToLoad.isEmpty())){
                webView.loadUrl(historyUrlToLoad, extraHeaders);
            } else {
                if (url != null && !(url.isEmpty())) {
                    webView.loadUrl(url, extraHeaders);
                } else {
                    loadHtmlContent(getInstance(), webView, htmlContent);
                }
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            webView.destroy();
        }

        // Clears references so the destroyed webview and listener are not held by the fragment.
        webView = null;
        loadingLayout = null;
        htmlContent = null;
        listener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the fragment lifecycle so the webview pauses and resumes processing it can
        // pause, such as animations.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a refresh layout no scroll listener is needed.
        if (refreshLayout == null) {
            return;
        }
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Refresh is allowed only at the very top, so a downward pull inside a scrolled
                // page scrolls it instead of reloading.
                if (webView.getScrollY() == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        };
        refreshLayout.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }
}
