package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/** Stand-in for the Umeng social SDK (share and third-party sign-in; a service, not served): UMWXHandler (WeChat). */
public class UMWXHandler extends UMSsoHandler {
    private boolean toCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
        super(10086);
    }

    public void setToCircle(boolean circle) {
        toCircle = circle;
    }
}
