package com.umeng.socialize.sso;

import android.app.Activity;

/** Stand-in for the Umeng social SDK (share and third-party sign-in; a service, not served): UMQQSsoHandler. */
public class UMQQSsoHandler extends UMSsoHandler {
    private String targetUrl;

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(5657);
    }

    public void setTargetUrl(String url) {
        targetUrl = url;
    }
}
