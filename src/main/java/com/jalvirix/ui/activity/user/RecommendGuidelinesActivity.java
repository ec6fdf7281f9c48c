/*
 * Shows the recommendation rules. After the layout and back button are set up, the WebView is
 * looked up and GUIDELINES_URL is requested through HttpHelper, with the result handed to a
 * RecommendGuidelinesCallback built on this activity.
 */
package com.jalvirix.ui.activity.user;

import android.os.Bundle;
import android.webkit.WebView;

import com.jalvirix.R;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.net.HttpHelper;
import com.jalvirix.ui.base.BaseActivity;

/***
 *推荐规则界面类
 */
public class RecommendGuidelinesActivity extends BaseActivity {
    private static final String TAG22 = "RecommendGuidelinesActivity";
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_recommend_guidelines);
        CommonUtils.bindBackButton(this);
        webView = (WebView) findViewById(R.id.wv_agreement);
        HttpHelper.request(AppConstants.GUIDELINES_URL,null,null,new RecommendGuidelinesCallback(this));
    }

}
