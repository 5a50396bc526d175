/*
 * onShowCustomView puts the page's full-screen view over the whole window and keeps its callback.
 * onHideCustomView removes that view and reports it hidden, and isCustomViewShowing lets a caller
 * check in between. Progress of 100 hides the loading view.
 */
package com.telraren.eitvplay.player.view.web;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Chrome client of the app's web views: a page's HTML5 video goes full screen over the activity,
 * and the loading view goes once the page has loaded.
 */
public class VideoChromeClient extends WebChromeClient {
    private final Activity activity;
    private final View loadingView;
    private View customView;
    private CustomViewCallback customViewCallback;

    public VideoChromeClient(Activity activity, View loadingView) {
        this.activity = activity;
        this.loadingView = loadingView;
    }

    public boolean isCustomViewShowing() {
        return customView != null;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The loading view may be null; progress is then ignored.
        if (newProgress == 100 && loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view is shown at a time: a second request is refused at once through its
        // own callback.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(customView);
        customView = null;
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }
}
