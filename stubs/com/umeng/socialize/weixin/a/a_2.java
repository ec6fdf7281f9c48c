package com.umeng.socialize.weixin.a;

import android.content.Context;

import com.umeng.socialize.sso.u;

/** Stand-in for the Umeng social SDK (share and third-party sign-in; a service, not served): UMWXHandler (WeChat). */
public class a_2 extends u {
    private boolean toCircle;

    public a_2(Context context, String appId, String appSecret) {
        super(10086);
    }

    /** setToCircle */
    public void d(boolean circle) {
        toCircle = circle;
    }
}
