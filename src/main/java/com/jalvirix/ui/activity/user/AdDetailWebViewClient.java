/*
 * Keeps every link in the ad detail WebView loading inside that same view: each URL is loaded
 * there again and reported as handled.
 */
package com.jalvirix.ui.activity.user;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that keeps navigation within the app.
 */
class AdDetailWebViewClient extends WebViewClient {
    final AdDetailInfoActivity activity;

    AdDetailWebViewClient(AdDetailInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
