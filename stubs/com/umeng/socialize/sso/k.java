package com.umeng.socialize.sso;

import android.app.Activity;

/** Stand-in for the Umeng social SDK (share and third-party sign-in; a service, not served): UMQQSsoHandler. */
public class k extends u {
    private String targetUrl;

    public k(Activity activity, String appId, String appKey) {
        super(5657);
    }

    /** setTargetUrl */
    public void d(String url) {
        targetUrl = url;
    }
}
