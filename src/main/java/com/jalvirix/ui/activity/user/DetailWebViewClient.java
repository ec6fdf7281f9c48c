/*
 * Catches link navigation in the article WebView so that followed links load in the same view.
 */
package com.jalvirix.ui.activity.user;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the article's links inside its WebView.
 */
class DetailWebViewClient extends WebViewClient {

    final InfoMessageDetailActivity activity;

    DetailWebViewClient(InfoMessageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true after loadUrl marks the URL as handled here, so WebView does not start
        // its own load.
        view.loadUrl(url);
        return true;
    }
}
