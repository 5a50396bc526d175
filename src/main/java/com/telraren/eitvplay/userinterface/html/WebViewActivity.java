/*
 * Full-screen activity that shows the url from its "url" extra in a webview with the instance's
 * toolbar and back button. It sends the cookie header on the first load and shares the setup in
 * WebViewFragment.configureWebView. Links the client hands back through onUrlResult end the
 * activity with result code 3100 and the link in the "url" extra; onRedirect does nothing, and
 * onCookiesCleanup logs the user out.
 */
package com.telraren.eitvplay.userinterface.html;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.base.BaseActivity;
import com.telraren.eitvplay.utils.InstanceStyler;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity implements HtmlNavigationListener {

    private Toolbar toolbar;
    private AppCompatImageButton backButton;
    private WebView webView;

    private void applyInstance(Instance instance) {
        // Actionbar
        InstanceStyler.styleBackButton(backButton, instance);
        InstanceStyler.styleToolbar(toolbar, instance);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity_layout);
        EitvApplication.getInstance().getCurrentInstance();
        // toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setCustomView(R.layout.actionbar);
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            toolbar.setContentInsetStartWithNavigation(0);
        }

        backButton = findViewById(R.id.back_bt);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back button behaves like the system back button.
                onBackPressed();
            }
        });

        Instance instance = EitvApplication.getInstance().getCurrentInstance();
        applyInstance(instance);

        webView = findViewById(R.id.webview_activity_webview);
        // No loading view, and this activity as listener is not MainActivity, so "pages" links
        // come back through onUrlResult instead of loading here.
        HtmlWebViewClient htmlWebViewClient = new HtmlWebViewClient(instance, null, this);
        WebViewFragment.configureWebView(this, webView, htmlWebViewClient, null);
        // Set after configureWebView, so this activity keeps zoom controls that the shared setup
        // leaves off.
        webView.getSettings().setBuiltInZoomControls(true);
        String url = getIntent().getStringExtra("url");
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Cookie", HttpRequester.getCookies());
        // The first load sends the session cookies directly; later in-app links get them from
        // HtmlWebViewClient.
        webView.loadUrl(url, extraHeaders);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Releases the webview's resources once the activity goes away.
            webView.destroy();
        }
    }

    @Override
    public void showFragment(Fragment fragment) {
    }

    @Override
    public void showProgress(boolean show) {
    }

    @Override
    public void onUrlResult(String url) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("url", url);
        // Callers read 3100 and the "url" extra to open the chosen link in the app.
        setResult(3100, returnIntent);
        finish();
    }

    @Override
    public void onRedirect(String url) {

    }

    @Override
    public void onCookiesCleanup() {
        // Passes fixed arguments to BaseActivity.logout; the "signout" value is used as given.
        logout(null, false, "signout");
    }
}
