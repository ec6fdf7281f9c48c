package com.umeng.socialize.sso;

import android.app.Activity;

/** Stand-in for the Umeng social SDK (share and third-party sign-in; a service, not served): QZoneSsoHandler. */
public class b_2 extends u {
    public b_2(Activity activity, String appId, String appKey) {
        super(5658);
    }
}
