/*
 * Posted to handler2 by RecommendGuidelinesCallback to load the returned guidelines URL into
 * RecommendGuidelinesActivity's WebView.
 */
package com.jalvirix.ui.activity.user;

class LoadGuidelinesUrlRunnable implements Runnable {
    final RecommendGuidelinesCallback callback;
    final String url;

    LoadGuidelinesUrlRunnable(RecommendGuidelinesCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void run() {
        callback.activity.webView.loadUrl(url);
    }
}
