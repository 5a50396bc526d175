/*
 * Decides, for each link a WebView tries to open, whether it stays in the webview, goes back to
 * the app through an HtmlNavigationListener, or opens in another app. Links on the instance's
 * domain, on the server address or as host-less relative paths are sorted by their first path
 * segment. "urls" pages, and "pages" pages when the listener is MainActivity, load in the webview
 * with the session cookie header and are appended to history. Other paths go to onUrlResult. When
 * cookies exist but no user is logged in, in-app links go to onRedirect instead, and every other
 * link is handed to an outside activity.
 */
package com.telraren.eitvplay.userinterface.html;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.ui.common.dialogs.DialogHelper;
import com.telraren.eitvplay.userinterface.activities.MainActivity;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;

public class HtmlWebViewClient extends WebViewClient {
    private Instance instance;
    private String domain;
    private String httpAddress;
    private String httpsAddress;
    private View loadingView;
    private HtmlNavigationListener listener;
    /**
     * Urls this client loaded in the webview, appended on each in-app load; WebViewFragment
     * removes the last entry when it steps the webview back.
     */
    private LinkedList<String> history;

    /*
    Initialize a client to handle the url loading inside a webview instance.
    The first path segment of a link decides whether it is loaded inside the webview or passed to the listener.
     */
    public HtmlWebViewClient(Instance instance, View loadingView, HtmlNavigationListener listener) {
        this.instance = instance;
        // With no instance the domain stays empty, so host matching is skipped and only server
        // addresses and relative paths count as in-app links.
        this.domain = instance != null ? EitvApplication.instanceInfo.domain : "";
        this.httpAddress = HttpRequester.SERVER_ADDR_HTTP;
        this.httpsAddress = HttpRequester.SERVER_ADDR_HTTPS;
        this.loadingView = loadingView;
        this.listener = listener;
        this.history = new LinkedList<>();
    }

    /*
    Urls that this client loaded inside the webview.
     */
    public LinkedList<String> getHistory() {
        return history;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The loading view is optional; WebViewActivity passes null, so every visibility change is
        // guarded.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Errors are acted on only when offline: the fixed relative path has no host, so it takes
        // the in-app branch and, having no "urls" or "pages" segment, normally reaches the
        // listener as "/show_offline_mode".
        if (!HttpRequester.isOnline()) {
            shouldOverrideUrlLoading(view, "/show_offline_mode");
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        if (view.getContext() == null) {
            return;
        }
        // Both dialog buttons cancel the handler, so a page with a certificate error never
        // finishes loading whichever button is pressed.
        Runnable okCallback = new Runnable() {
            @Override
            public void run() {
                handler.cancel();
            }
        };
        Runnable cancelCallback = new Runnable() {
            @Override
            public void run() {
                handler.cancel();
            }
        };

        DialogHelper.showDialog(view.getContext(), instance, "", view.getContext().getString(R.string.notification_error_ssl_cert_invalid), okCallback, cancelCallback, true, false);
    }

    /*
    Url Page loading handling. We do different action based on the url's path and cookie settings.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only links to the instance's domain or to the server (or paths on it) stay in the app
        // and get the session cookies.
        String host = Uri.parse(url).getHost();
        boolean instanceHost = host != null && !domain.isEmpty() && (host.equals(domain) || host.endsWith("." + domain));
        if ((instanceHost || url.startsWith(httpsAddress)
                || url.startsWith(httpAddress)) || (url.startsWith("/") && host == null)) {

            // view page based on the url's path.
            String path = Uri.parse(url).getPath();
            // split path into tokens
            StringTokenizer st = new StringTokenizer(path, "/", false);
            String firstToken = null;
            if (st.hasMoreTokens()) {
                firstToken = st.nextToken();
            }

            boolean isSmartTvWebView = false;

            // Only a MainActivity listener enables the "pages" rewrite and in-webview loading
            // below; any other listener receives those links through onUrlResult.
            if (listener != null && listener instanceof MainActivity) {
                isSmartTvWebView = true;
            }

            if ("pages".equals(firstToken) && isSmartTvWebView) {
                String[] destinationUrl ;
                String resourceName = path;
                if(path.startsWith("/")) {
                    resourceName = path.substring(1);
                }
                // Example: "…/pages/abc?x=1" gives resourceName "pages/abc" and becomes
                // SERVER_ADDR_HTTPS + "pages/abc/play?x=1&app=android&app_version=" + APP_VERSION;
                // the text after the last "?" is kept as the query.
                if (url.contains("?")) {
                    destinationUrl = url.split("\\?");
                    url = HttpRequester.SERVER_ADDR_HTTPS + resourceName + "/play?" + destinationUrl[destinationUrl.length - 1] + "&app=android&app_version=" + HttpRequester.APP_VERSION;

                } else {
                    url = HttpRequester.SERVER_ADDR_HTTPS + resourceName + "/play?app=android&app_version=" + HttpRequester.APP_VERSION;
                }
            }

            // Stale cookies without a logged-in user take priority over every other in-app route.
            if(HttpRequester.haveCookies() && !EitvApplication.isUserLoggedIn()){
                // Cookies are set but the user is not logged in
                if (!"pages".equals(firstToken)) {
                    // Plain links report only their path; "pages" links report the full url,
                    // already rewritten when the listener is MainActivity.
                    listener.onRedirect(path);
                } else {
                    listener.onRedirect(url);
                }
            } else {

                if ((firstToken != null && firstToken.equals("urls")) || ("pages".equals(firstToken) && isSmartTvWebView)) {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Cookie", HttpRequester.getCookies());
                    view.loadUrl(url, extraHeaders);
                    // Recorded after the load call, so history holds exactly the urls this client
                    // loaded in the webview.
                    history.add(url);
                } else {

                    if (listener != null) {
                        // A search with a "search=" query passes the whole url so the query
                        // survives; other links pass only the path, dropping host and query.
                        if (path.equals("/search") && url.contains("search=")) {
                            listener.onUrlResult(url);
                        } else {
                            listener.onUrlResult(path);
                        }
                    }
                }
            }
        } else {
            // Hides the spinner here because the webview itself loads nothing for outside links.
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }

            // view page externally
            if (url.startsWith("intent://")) {
                Intent intent = null;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    view.getContext().startActivity(intent);
                } catch (URISyntaxException | ActivityNotFoundException e) {
                    e.printStackTrace();
                    DialogHelper.showMessage(view.getContext(), instance, view.getContext().getString(R.string.invalid_url));
                }
            } else {
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    DialogHelper.showMessage(view.getContext(), instance, view.getContext().getString(R.string.invalid_url));
                }
            }
        }
        // Always true, so the WebView never loads a url on its own; every load goes through the
        // branches above.
        return true;
    }
}
