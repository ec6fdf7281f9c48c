package com.umeng.socialize.sso;

import android.app.Activity;

/** Stand-in for the Umeng social SDK (share and third-party sign-in; a service, not served): QZoneSsoHandler. */
public class QZoneSsoHandler extends UMSsoHandler {
    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        super(5658);
    }
}
