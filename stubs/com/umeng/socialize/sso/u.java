package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

/** Stand-in for the Umeng social SDK (share and third-party sign-in; a service, not served): UMSsoHandler, the base of the platform SSO handlers. No platform client is installed. */
public abstract class u {
    public final int requestCode;

    protected u(int requestCode) {
        this.requestCode = requestCode;
    }

    /** addToSocialSDK */
    public void i() {
        SocializeConfig.register(this);
    }

    /** authorizeCallBack: nothing comes back from an absent client */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    /** isClientInstalled */
    public boolean e() {
        return false;
    }
}
