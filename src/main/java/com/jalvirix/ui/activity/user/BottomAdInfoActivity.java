/*
 * Shows an advertisement detail page by loading the URL from the bsFileName extra into a WebView
 * with JavaScript enabled, then attaching BottomAdWebViewClient.
 */
package com.jalvirix.ui.activity.user;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalvirix.R;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.ui.base.BaseActivity;

/**
 * 点击首页或微医院界面广告条详情界面
 */
public class BottomAdInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_bottomadinfo);
        CommonUtils.bindBackButton(BottomAdInfoActivity.this);

        WebView mWebView = (WebView) findViewById(R.id.wv_agreement);
        String bsFileName = getIntent().getStringExtra("bsFileName");

        // 设置Web视图
        final WebSettings webSettings = mWebView.getSettings();

        // LOAD_NO_CACHE makes each visit load the page from the network instead of from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // ///必须使webSettings支持javascript///
        webSettings.setJavaScriptEnabled(true);
        mWebView.loadUrl(bsFileName);
        mWebView.setWebViewClient(new BottomAdWebViewClient(this));
    }
}
