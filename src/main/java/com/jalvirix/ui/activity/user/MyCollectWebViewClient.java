/*
 * Loads every URL the page navigates to into the same WebView. It returns true so that WebView
 * treats the navigation as already handled by this client.
 */
package com.jalvirix.ui.activity.user;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class MyCollectWebViewClient extends WebViewClient {
    final MyCollectInfoDetail detail;

    MyCollectWebViewClient(MyCollectInfoDetail detail) {
        this.detail = detail;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
