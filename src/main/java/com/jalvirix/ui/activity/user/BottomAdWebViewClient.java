/*
 * Catches link navigation on the ad page's WebView so that each followed URL loads in the same
 * view.
 */
package com.jalvirix.ui.activity.user;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the ad page's links inside its WebView.
 */
class BottomAdWebViewClient extends WebViewClient {

    final BottomAdInfoActivity activity;

    BottomAdWebViewClient(BottomAdInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true after loadUrl tells WebView the URL is handled here.
        view.loadUrl(url);
        return true;
    }
}
