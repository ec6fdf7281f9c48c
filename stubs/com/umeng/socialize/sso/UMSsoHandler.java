package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

/** Stand-in for the Umeng social SDK (share and third-party sign-in; a service, not served): UMSsoHandler, the base of the platform SSO handlers. No platform client is installed. */
public abstract class UMSsoHandler {
    public final int requestCode;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    public void addToSocialSDK() {
        SocializeConfig.register(this);
    }

    /** nothing comes back from an absent client */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    public boolean isClientInstalled() {
        return false;
    }
}
